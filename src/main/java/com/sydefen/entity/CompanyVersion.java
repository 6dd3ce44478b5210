package com.sydefen.entity;

/** The companies the push SDK is published for; the ordinal picks each one's entry in LTConstants. */
public enum CompanyVersion {
	JALDEZO_PUSH_V1
}
