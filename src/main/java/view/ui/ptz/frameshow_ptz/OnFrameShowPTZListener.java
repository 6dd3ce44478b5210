package view.ui.ptz.frameshow_ptz;

/**
 * Callbacks of {@link FrameShowPTZ}: the PTZ buttons (press and release), the add button, and
 * clicks on a device or a channel.
 */
public interface OnFrameShowPTZListener {
	public void ptz_up_press();

	public void ptz_up_release();

	public void ptz_down_press();

	public void ptz_down_release();

	public void ptz_left_press();

	public void ptz_left_release();

	public void ptz_right_press();

	public void ptz_right_release();

	public void ptz_bigger_press();

	public void ptz_bigger_release();

	public void ptz_smaller_press();

	public void ptz_smaller_release();

	public void ptz_lighten_press();

	public void ptz_lighten_release();

	public void ptz_darken_press();

	public void ptz_darken_release();

	public void ptz_irisBigger_press();

	public void ptz_irisBigger_release();

	public void ptz_irisSmaller_press();

	public void ptz_irisSmaller_release();

	public void ptz_lock_release();

	public void ptz_unlock_release();

	public void add_device_click();

	/**
	 * @param index    row of the clicked device
	 * @param isChange true when the row was already the selected one
	 */
	public void device_click(int index, boolean isChange);

	/**
	 * @param isStop true when the click unchecked the channel
	 */
	public void channel_click(String logicalId, int channel, int streamMode, boolean isStop);
}
