package cn.com.lanrator.fragment;

/**
 * 房间界面（JoinRoomActivity）提供给各个 fragment 的回调
 */
public interface IRoomFragmentListener {
	/** 底部导航选中：1 创建房间，2 联系人，3 设置，其它为加入房间 */
	void setBarButtonView(int viewTag);

	/** 大于 0 显示设置图标，否则显示登录图标 */
	void setRpLoginOrSetting(int isSetting);
}
