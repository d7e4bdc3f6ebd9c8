package cn.com.lanrator.fragment;

/**
 * Callbacks a host provides to these fragments.
 */
public interface IRoomFragmentListener {
	public void setBarButtonView(int viewTag);
	
	public void setRpLoginOrSetting(int isSetting);
}
