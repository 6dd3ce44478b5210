// Stands for IBM's com.ibm.mqtt client library (not served): a thin replacement over Eclipse Paho.
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient implements IMqttClient {
	private final String serverURI;
	private org.eclipse.paho.client.mqttv3.MqttClient client;
	private MqttSimpleCallback handler;

	private MqttClient(String serverURI) {
		this.serverURI = serverURI;
	}

	/** The address has the form tcp://host@port; messages in flight are kept in memory. */
	public static IMqttClient createMqttClient(String address, MqttPersistence persistence) throws MqttException {
		// The persistence argument is ignored here, whereas the IBM client keeps messages in
		// flight in the store it is given.
		int at = address.lastIndexOf('@');
		return new MqttClient(address.substring(0, at) + ":" + address.substring(at + 1));
	}

	@Override
	public void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException {
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(cleanStart);
		options.setKeepAliveInterval(keepAlive);
		options.setConnectionTimeout(10);
		try {
			client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId, new MemoryPersistence());
			client.setCallback(new MqttCallback() {
				@Override
				public void connectionLost(Throwable cause) {
					try {
						if (handler != null)
							handler.connectionLost();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					if (handler != null)
						handler.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			client.connect(options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	@Override
	public void registerSimpleHandler(MqttSimpleCallback handler) {
		this.handler = handler;
	}

	@Override
	public void subscribe(String[] topics, int[] qos) throws MqttException {
		try {
			client.subscribe(topics, qos);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw e.getReasonCode() == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CLIENT_NOT_CONNECTED
					? new MqttNotConnectedException(e) : new MqttException(e);
		}
	}

	@Override
	public int publish(String topic, byte[] message, int qos, boolean retained) throws MqttException {
		MqttMessage mqttMessage = new MqttMessage(message);
		mqttMessage.setQos(qos);
		mqttMessage.setRetained(retained);
		try {
			client.publish(topic, mqttMessage);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw e.getReasonCode() == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CLIENT_NOT_CONNECTED
					? new MqttNotConnectedException(e) : new MqttException(e);
		}
		return mqttMessage.getId();
	}

	@Override
	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	/** Ends the connection; one that is already gone is only closed. */
	@Override
	public void disconnect() throws MqttPersistenceException {
		if (client == null)
			return;
		try {
			if (client.isConnected())
				client.disconnect(1000);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			e.printStackTrace();
		}
		try {
			client.close();
		} catch (org.eclipse.paho.client.mqttv3.MqttPersistenceException e) {
			throw new MqttPersistenceException(e);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			e.printStackTrace();
		}
	}
}
