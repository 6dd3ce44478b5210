/*
 * Keeps a static list of AlarmCallBack listeners and calls OnViewAlarm on each one when ViewAlarm
 * runs; an exception from any callback is printed and skips the callbacks after it.
 */
package com.pritevo.mobileeyedoor.plus;

import java.util.LinkedList;

public class AlarmListener {
	private static LinkedList<AlarmCallBack> listenerList = new LinkedList<AlarmCallBack>();

	public static void addListener(AlarmCallBack listener) {
		listenerList.add(listener);
	}

	public static void removeListener(AlarmCallBack listener) {
		listenerList.remove(listener);
	}

	public static void ViewAlarm(){
		try{
			// A copy, since a callback may remove itself (MainActivity's exitApp does).
			for(AlarmCallBack callBack : new LinkedList<AlarmCallBack>(listenerList)){
				callBack.OnViewAlarm();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public interface AlarmCallBack{
		public void OnViewAlarm();
	}
}
