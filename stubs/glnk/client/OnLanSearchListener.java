// Stand-in for the P2P SDK's LAN search listener interface (what LanSearchIndep reports to).
package glnk.client;

public interface OnLanSearchListener {
	void onSearched(String gid, String ip);

	void onSearched2(String gid, String ip);

	void onSearchFinish();
}
