// Stands for IBM's com.ibm.mqtt client library (not served): a failure of the message store.
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {
	public MqttPersistenceException(Throwable cause) {
		super(cause);
	}
}
