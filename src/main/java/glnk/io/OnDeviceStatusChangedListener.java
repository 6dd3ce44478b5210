package glnk.io;

/**
 * 设备状态更新通知
 */
public interface OnDeviceStatusChangedListener {
	/**
	 * 设备状态更新通知
	 * @param gids 设备GID
	 * @param status 状态  
	 */
	void onChanged(String gids, int status);
	/**
	 * 设备pushserver信息
	 * @param gids 设备GID
	 * @param ip pushserver地址
	 * @param port pushserver端口
	 */
	void onPushSvrInfo(String gids, String ip, int port);
	/**
	 * 设备返回功能列表
	 * @param gid
	 * @param funInfo
	 */
	void onDevFunInfo(String gid, String funInfo);
};
