package cn.com.lanrator.fragment;

/**
 * Callbacks a host provides to these fragments; each takes an int id.
 */
public interface IRoomFragmentListener {
	public void setBarButtonView(int id);
	
	public void setRpLoginOrSetting(int id);
}
