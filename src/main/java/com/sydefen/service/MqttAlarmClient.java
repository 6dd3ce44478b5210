/*
 * Keeps one MQTT connection to a single broker host and port for a client identified as
 * APPName/IMEI, and passes each arriving message's text to a ClientCallBack. The constructor
 * starts the first connect on a pool thread, and createMQTTConnect then connects, registers the
 * inner MqttCallback and subscribes to the client's own token as a topic. Lost connections, failed
 * keep-alive publishes and publishes on a dead client all lead to reConnect, which tears down the
 * client and schedules a delayed connect. The shared lastConnectFinish flag drops reconnect
 * requests while an attempt is in flight, and IsClose, set by destoryMqtt, stops a pending
 * reconnect from connecting.
 */
package com.sydefen.service;

import android.util.Log;

import com.sydefen.utils.LogUtil;
import com.sydefen.utils.ThreadPoolUtil;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;

public class MqttAlarmClient{    
    private static final String TAG = "MqttAlarmClient";
    /**
     * Null whenever no client is live; each connection attempt creates a new client object here.
     */
    private IMqttClient mqttClient = null;
    /**
     * Serves both as the MQTT client id passed to connect and as the only topic subscribed to.
     */
    private String clientToken;
    private String APPName;
    private String IMEI;
    private String hostName;
    private int PORT;
    private PushServices parentService;
    private MqttCallback mqttCallback;
    /**
     * Starts at 0 and is only stored and returned by this class.
     */
    private long createTime;
    private ClientCallBack callBack;
    private MqttPersistence MQTT_PERSISTENCE = null;
    private short MQTT_KEEP_ALIVE = 60 * 2;     // 设置心跳间隔时间为120秒
    /**
     * Milliseconds the reconnect task sleeps on its pool thread before calling connect.
     */
    private long CONNECT_INTERIVAL = 500;      // 重连间隔
    /**
     * One entry, matching the single topic passed to subscribe, so both arrays have the same
     * length.
     */
    private int[] MQTT_QUALITIES_OF_SERVICE = { 0 }; // MQTT的服务质量
    /**
     * Volatile because pool threads write it while reConnect reads it on whichever thread calls
     * it.
     */
    private volatile boolean lastConnectFinish;
    /**
     * Never reset to false, so after destoryMqtt this object does not reconnect through reConnect.
     */
    private boolean IsClose;
    /**
     * showMessage receives each decoded payload; getNetworkStatus decides whether a lost
     * connection is retried at once.
     */
    public interface ClientCallBack {
        void showMessage(String pushMessage);        
        boolean getNetworkStatus();        
    } 
    public MqttAlarmClient(String brokerHostName,int iport, String clientName,
            String imei,PushServices service, ClientCallBack interfaces) {
        createTime=0;
        lastConnectFinish = true;
        IsClose = false;
        hostName = brokerHostName;
        PORT=iport;
        APPName=clientName;
        IMEI=imei;
        callBack=interfaces;
        parentService=service;
        mqttCallback=new MqttCallback();
        // For example APPName "app" and IMEI "123" give the token "app/123".
        clientToken=APPName+"/"+IMEI;
        // Returns at once; the connection is made on a pool thread, so mqttClient may still be
        // null when the constructor returns.
        connect();
    }
    public long getCreateTime(){return createTime;}
    public void setCreateTime(long time){createTime=time;}
    /**
     * Registered on each new client in createMQTTConnect, so it keeps serving across reconnects.
     */
    class MqttCallback implements MqttSimpleCallback{
        @Override
        public void connectionLost() throws Exception {            
            LogUtil.print(parentService, TAG, "▲"+hostName+":"+PORT+"连接丢失.", hostName+":"+PORT+" connection lost");
            // Cleared so publishToTopic sees no client and the disconnect inside reConnect skips
            // the dead one.
            mqttClient = null;
            // When the network is reported down nothing is scheduled here; a later sendKeepAlive
            // reaches reConnect through publishToTopic.
            if(callBack.getNetworkStatus()){
                LogUtil.print(parentService, TAG,"进行重连...", "start reconnect...");
                reConnect();      
            }       
        }
 
        @Override
        public void publishArrived(String topicName, byte[] payload,int qos, boolean retained) throws Exception {
            // Decodes with the platform default charset; topic, QoS and retained flag are not
            // used.
            String s = new String(payload);            
            callBack.showMessage(s);
        }
    }    
    //断开MQTT的连接
    private void disconnect() {
        LogUtil.print(parentService, TAG, "断开MQTT的连接:"+hostName+":"+PORT, "disconnected:"+hostName+":"+PORT);
        try {
            if(mqttClient!=null)
                mqttClient.disconnect();
        } catch (MqttPersistenceException e) {                
            Log.e(TAG, "MqttException"+  (e.getMessage() != null? e.getMessage(): " NULL"),e);
        }
    }
    /** 订阅clientToken */   
    private void subscribeToTopic(final String topicName) throws MqttException {
        // When not connected the subscription is only logged and skipped; nothing retries it.
        if ((mqttClient != null) && (mqttClient.isConnected())) {// 已经连接至服务器                     
            String[] topics = { topicName };         
            mqttClient.subscribe(topics, MQTT_QUALITIES_OF_SERVICE);            
        } else {            
            Log.e(TAG, "Connection error ："+ "No connection");            
        }
    }
    private void publishToTopic(final String topicName, final String message)
            throws MqttNotConnectedException, MqttException, MqttPersistenceException,
            InterruptedException, IllegalArgumentException {
        if (mqttClient != null && mqttClient.isConnected() ) {
            Log.v(TAG, "start publish...");
            // QoS 0 with the retained flag set, so the broker keeps the latest keep-alive message
            // on that topic.
            int ret=mqttClient.publish(topicName, message.getBytes(), 0, true);
            Log.v(TAG, "publish ret = "+ret);
        } else {
            LogUtil.print(parentService, TAG, "MQTT对象 "+hostName+":"+PORT+" 没有连接...", hostName+":"+PORT+" disconnection");
            LogUtil.print(parentService, TAG, "开始重连...", "reconnect...");
            // A missing connection is not reported to the caller as an exception; it schedules a
            // reconnect and returns normally.
            reConnect();
        }
    }
    
    /** * * 创建MQTT的连接 */   
    private void  createMQTTConnect() throws Exception {
        LogUtil.print(parentService, TAG, "开始创建MQTT对象:"+hostName+":"+PORT, "start create:"+hostName+":"+PORT+",Token:"+clientToken);
        // 创建MQTT客户端对象
        String brokerHostName = "tcp://" + hostName+"@"+PORT;
        mqttClient = MqttClient.createMqttClient(brokerHostName,MQTT_PERSISTENCE);
        // 设置MQTT监听并且接受消息         
        mqttClient.connect(clientToken, true, MQTT_KEEP_ALIVE);
        mqttClient.registerSimpleHandler(mqttCallback);
        //订阅clientToken
        subscribeToTopic(clientToken);  
        if (mqttClient.isConnected()) {           
            LogUtil.print(parentService, TAG, "已经与MQTT对象:"+hostName+":"+PORT+" 建立连接,token:"+clientToken, 
                    "Connection established to " + hostName +" on topic:"+clientToken);
        }
    }    
    /*
    * 关掉MqttClinet 
    */
    public synchronized void destoryMqtt(){       
        // Set before disconnecting so a reconnect task waking from its sleep skips connect.
        IsClose=true;
        disconnect();
        mqttClient=null;
    }
    /**
    * 连接失败后进行重连操作
    */
    private synchronized void reConnect(){
        Log.v(TAG, "on reconnect...");
        // lastConnectFinish is false from here until the connect task has run; reconnect requests
        // in that window are dropped, not queued.
        if(lastConnectFinish){
            lastConnectFinish=false;
            disconnect();
            mqttClient=null;
            ThreadPoolUtil.getInstance().execute(new Runnable() {  
                @Override  
                public void run() {  
                    // 执行任务  
                    try {  
                        // The pause keeps a refused broker from causing back-to-back connect
                        // attempts.
                        Thread.sleep(CONNECT_INTERIVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } 
                    if(!IsClose)
                        connect();
                }  
            });
        }else{
            Log.v(TAG, "waiting last connect finish..."); 
        }
    }
    private void connect() {
        LogUtil.print(parentService,TAG, "开始MQTT的连接:"+hostName+":"+PORT, "start mqtt connect:"+hostName+":"+PORT);      
        ThreadPoolUtil.getInstance().execute(new Runnable() {  
            @Override  
            public void run() {  
                // Also marks the first connect from the constructor as in flight, so reConnect
                // calls made meanwhile are dropped.
                lastConnectFinish=false;
                try {  
                    createMQTTConnect();
                } catch (MqttException e1) {
                    LogUtil.print(parentService, TAG, "▲与:"+hostName+":"+PORT+" 连接失败,请检查网络或服务端是否开启.", "new "+hostName +" err "
                                    + e1.getMessage());
                    e1.printStackTrace();
                } catch (InterruptedException e2) {                    
                    e2.printStackTrace();
                } catch (Exception e3){
                    e3.printStackTrace();
                }finally{
                    // Reset even on failure; a failed attempt schedules no retry itself, so a
                    // later connectionLost or sendKeepAlive must trigger one.
                    lastConnectFinish=true;
                }
 
            }  
        });
    }  
    public void sendKeepAlive() {
        LogUtil.print(parentService, TAG, "进入 MqttClient sendKeepAlive 方法", "start MqttClient sendKeepAlive");
        try {            
            // For APPName "app" this publishes to "app/keepalive".
            publishToTopic(APPName+"/keepalive", "message");            
        } catch (Exception e) {
            LogUtil.print(parentService, TAG, "▲ MQTT心跳失败...", "▲ sendKeepAlive failed");
            Log.e(TAG, "on keep alive err "+"\\n"
                    +(e.getMessage()!=null?e.getMessage():"NULL"));
            // Any exception from the publish, not only connection errors, tears down and
            // reconnects.
            reConnect();
            return;
        } 
        LogUtil.print(parentService, TAG,"MQTT对象 "+hostName+":"+PORT+" 保持连接中...", hostName+":"+PORT+" alive...");
    }    
    public boolean clientExist(String pushIP,int port){        
        // pushIP must be non-null, since equals is called on it.
        return (pushIP.equals(hostName) && port==PORT);
    }
}
