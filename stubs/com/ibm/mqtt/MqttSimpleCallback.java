// Stands for IBM's com.ibm.mqtt client library (not served): what a client tells its handler.
package com.ibm.mqtt;

public interface MqttSimpleCallback {
	void connectionLost() throws Exception;

	void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception;
}
