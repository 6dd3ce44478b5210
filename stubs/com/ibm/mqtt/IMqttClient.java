// Stands for IBM's com.ibm.mqtt client library (not served): an MQTT client connection.
package com.ibm.mqtt;

public interface IMqttClient {
	void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException;

	void registerSimpleHandler(MqttSimpleCallback handler);

	void subscribe(String[] topics, int[] qos) throws MqttException;

	int publish(String topic, byte[] message, int qos, boolean retained) throws MqttException;

	boolean isConnected();

	void disconnect() throws MqttPersistenceException;
}
