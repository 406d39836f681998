/*
 * Builds a chat session record, a DBRecord subclass, either from a server JSON map or from stored
 * column values. The map constructor reads id, unread count, type and create time, hands the last
 * message to SessionDaoHelper to fill the preview content, and packs the members list and session
 * settings into one JSON string kept in otherInfo, which getContent later turns back into a map.
 * It then picks the avatar and title by type: group sessions take icon and name straight from the
 * map, while p2p and other sessions look up the other member in local contact or public-account
 * storage. For non-group sessions, initOK ends true only when that lookup found a local record.
 */
package creator.eamp.cc.im.moudle;

import com.google.gson.Gson;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.db.entity.DBRecord;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话类
 */
public class MessageSession extends DBRecord {

	/**
	 * Values matched against the map's type field; only P2P and P2G are tested in this class, and
	 * any other type goes through the public-account lookup.
	 */
	public static final String SESSION_TYPE_P2P = "p2p"; //点对点
	public static final String SESSION_TYPE_P2G = "p2g"; //点对群
	public static final String SESSION_TYPE_LIVE = "live";
	public static final String SESSION_TYPE_NOTIFICATION = "notification";   // 通知消息
	public static final String SESSION_TYPE_UNKONOW = "unknow";

	public static final String MSG_SENDER_SYSTEM = "SYSTEM";  //系统消息
	public static final String MSG_SENDER_UNKNOW = "UNKNOW";

	private String sessionId;

	private boolean initOK;//是否初始化成功

	private String sessionPic;

	private String title;

	private String subContent;
	
	private String otherInfo;

	/**
	 * Unread count; it is public as well as exposed through the getter and setter, so callers can
	 * write it directly.
	 */
	public int badgeNumber;

	private String sessionType;

	private String oppositeId; // 聊天对象的uid

	private long timestamp;

	/**
	 * Set from createTime in the map constructor, or to the construction time when that key is
	 * absent.
	 */
	private Date update_time;

	private String isremind;

	/**
	 * Numbers must arrive as Double: unread is cast without a guard, so another number type throws
	 * ClassCastException here, while a failed createTime cast is caught below.
	 */
	public MessageSession(Map<String, Object> jsonObject) {
		this.sessionId = StrUtils.o2s(jsonObject.get("id"));

		if(jsonObject.get("unread") !=null){
			// intValue truncates toward zero, e.g. 3.0 becomes 3.
			this.badgeNumber = ((Double) jsonObject.get("unread")).intValue();
		}else{
			this.badgeNumber = 0;
		}

		this.sessionType =StrUtils.o2s(jsonObject.get("type"));
		this.isremind= StrUtils.o2s(jsonObject.get(""));
		initOK =true;
		try{
			if(jsonObject.get("createTime") !=null){ // 创建时间
				Double dCreateTime= (Double)jsonObject.get("createTime");
				Long lCreateTime = DateUtil.DoubleToLong(dCreateTime);
				this.update_time=new Date(lCreateTime);//创建时间
			}else{
				this.update_time=new Date();//创建时间
			}
		}catch (Exception e)
		{
			// A failed conversion is only logged, which leaves update_time null.
			e.printStackTrace();
		}
		initOK = false; // 当前初始化会话未完全成功

		// A missing lastMessage still reaches setSessionContentByMessage, with a null message.
		Map<String, Object> lastMessage = (Map<String, Object>) jsonObject.get("lastMessage"); // 最后一条消息

		Message message= null;
        if(lastMessage !=null){
        	message = new Message(lastMessage);
        }
		// Runs with this session only partly built: title, picture and otherInfo are not yet set
		// at this point.
		SessionDaoHelper.setSessionContentByMessage(message,this); //设置最后一条消息内容

		// 初始化其他信息
		List membersMap = (List)jsonObject.get("members");  // 会话成员列表
		Map mySessionSettingMap = (Map)jsonObject.get("mySessionSetting");//设置消息免打扰
		Map otherInfoMap = new HashMap();
		otherInfoMap.put("members",membersMap);
		otherInfoMap.put("mySessionSetting",mySessionSettingMap);
		Gson gson = new Gson();
		// Kept as one JSON string so the record can store it in a single field; getContent parses
		// it back through DBRecord.
		String gsonStr = gson.toJson(otherInfoMap);
		this.otherInfo = gsonStr;


		// Group sessions need no local lookup, so the map alone is enough to finish them.
		if(this.sessionType.equals(SESSION_TYPE_P2G)){ // 群组类型
			this.sessionPic =StrUtils.o2s(jsonObject.get("icon"));//设置会话头像

			//设置群昵称
			this.title =StrUtils.o2s(jsonObject.get("name"));

			initOK =true;//群组简单初始化数据 就可以了
		}else{	
			// Default titles; they remain when there is no member data or no local match.
			if (this.sessionType.equals(SESSION_TYPE_P2P)) { //点对点
				this.title = "火星网友";
			} else {
				this.title = "火星应用";//群昵称
			}

			// Without members the session keeps its default title, no picture, and initOK false.
			if(jsonObject.get("members") ==null){ // 系统消息或者通知信息
				return;
			}
			List memberList= (List)jsonObject.get("members");  // 会话成员列表   p2p：[0 对方信息 ,1 当前用户]
			if(memberList==null||memberList.size()==0){
				return;
			}

			if(this.sessionType.equals(SESSION_TYPE_P2P)){ // 点对点时
				// Takes the first member as the other party without checking it against the
				// current user, unlike the loop below, so it relies on the server's list order.
				this.oppositeId = StrUtils.o2s(((Map)memberList.get(0)).get("userId"));
				Contact contact =ContactDaoHelper.queryContactById(this.oppositeId);
				if(contact!=null){
					this.sessionPic =contact.getHeadImg();
					this.title=contact.getName();
					this.initOK=true;
				}


			}else{ // 应用或通知会话
				PublicAccount publicAccount=null;
				// Each non-current member becomes oppositeId in turn; the loop stops at the first
				// one found locally, otherwise oppositeId ends as the last non-current member
				// checked.
				for(int i =0;i<memberList.size();i++){ // 查找成员中的应用账号

					if(DE.getUserId().equals(((Map<String, Object>)(memberList.get(i))).get("userId"))){ // 跳过当前用户
						continue;
					}
					this.oppositeId = StrUtils.o2s(((Map)memberList.get(i)).get("userId"));
					publicAccount=PublicAccountHelper.getPublicById(this.oppositeId); //优先查询本地				
					if(publicAccount!=null){ // 本地不为空 直接将信息 赋值给当前会话;
						this.sessionPic =publicAccount.getHeadImg();
						this.title = publicAccount.getAppName();
						this.initOK=true;
						break;
					}
					publicAccount=PublicAccountHelper.getPublicById(this.oppositeId); //再次查询本地				
					if(publicAccount!=null){ // 本地不为空 直接将信息 赋值给当前会话;
						this.sessionPic = publicAccount.getHeadImg();
						this.title=publicAccount.getAppName();
						this.initOK=true;
						break;
					}
				}
			}
		}
	}

	/**
	 * 查询其他人姓名信息
	 *
	 */
	private void queryContactById(String oppositeId) {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("userId",oppositeId);
		ServerEngine.serverCallRest("GET", "/app/v1/saasusers", params, null, new ServerCallback() {
			@Override
			public boolean serverCallback(String method, Map<String, Object> params, boolean status, int statusCode, String errorMsg, Map<String, Object> resultMap) {
				return false;
			}
		});
	}

	@Override
	public String putValues(Map<String, Object> map, String atomicTableName) {
		return super.putValues(map, atomicTableName);
	}
	
	/**
	 * Parses otherInfo back into a map via DBRecord; for map-built sessions it holds the members
	 * and mySessionSetting keys.
	 */
	public Map<String, Object> getContent(){
		return super.getOtherInfoContentMap(this.otherInfo);
	}
	
	/**
	 * Leaves every field unset, so initOK is false and the strings are null until setters run.
	 */
	public MessageSession() {

	}

	/**
	 * 构造函数
	 * 
	 * @param sessionId
	 * @param sessionPic
	 * @param title
	 * @param subContent
	 * @param badgeNumber
	 * @param sessionType
	 * @param oppositeId
	 * @param timestamp
	 * @param isremind
	 * @param initOK
	 * @param update_time
	 * @param otherStr
	 */
	public MessageSession(String sessionId, String sessionPic, String title, String subContent, int badgeNumber, String sessionType, String oppositeId, long timestamp, String isremind, boolean initOK, Date update_time, String otherStr) {
		// Restores a session from stored values; otherStr is taken as the ready-made otherInfo
		// JSON and nothing is looked up or recomputed.
		this.sessionId = sessionId;
		this.sessionPic = sessionPic;
		this.title = title;
		this.subContent = subContent;
		this.badgeNumber = badgeNumber;
		this.sessionType = sessionType;
		this.oppositeId = oppositeId;
		this.timestamp = timestamp;
		this.isremind = isremind;
		this.initOK = initOK;
		this.update_time = update_time;
		this.otherInfo = otherStr;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionPic() {
		return sessionPic;
	}

	public void setSessionPic(String sessionPic) {
		this.sessionPic = sessionPic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubContent() {
		return subContent;
	}

	public void setSubContent(String subContent) {
		this.subContent = subContent;
	}

	public int getBadgeNumber() {
		return badgeNumber;
	}

	public void setBadgeNumber(int badgeNumber) {
		this.badgeNumber = badgeNumber;
	}

	public String getSessionType() {
		return sessionType;
	}

	public void setSessionType(String sessionType) {
		this.sessionType = sessionType;
	}

	public String getOppositeId() {
		return oppositeId;
	}

	public void setOppositeId(String oppositeId) {
		this.oppositeId = oppositeId;
	}

	/**
	 * Never set by the map constructor; only this setter or the full constructor fill it.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getIsremind() {
		return isremind;
	}

	public void setIsremind(String isremind) {
		this.isremind = isremind;
	}

	public Date getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}
	
	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	/**
	 * False means title and picture may still be the defaults rather than data from a local
	 * record.
	 */
	public boolean getInitOK() {
		return initOK;
	}

	public void setInitOK(boolean initOK) {
		this.initOK = initOK;
	}

	
}
