// Stands for IBM's com.ibm.mqtt client library (not served): an operation that needs a connection.
package com.ibm.mqtt;

public class MqttNotConnectedException extends MqttException {
	public MqttNotConnectedException(Throwable cause) {
		super(cause);
	}
}
