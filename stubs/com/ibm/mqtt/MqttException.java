// Stands for IBM's com.ibm.mqtt client library (not served): a failed MQTT operation.
package com.ibm.mqtt;

public class MqttException extends Exception {
	public MqttException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
