// Stands for IBM's com.ibm.mqtt client library (not served): a store for messages in flight.
package com.ibm.mqtt;

public interface MqttPersistence {
}
