/*
 * Holds a system notification record, either parsed from a server map or rebuilt from stored
 * values. The map constructor copies msgId, operation, timeInteval and sessionId as strings,
 * converts createTime to a Date, and keeps the content object as a JSON string in otherInfo.
 */
package creator.eamp.cc.im.moudle;

import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.db.entity.DBRecord;

import java.util.Date;
import java.util.Map;

/**
 * 系统通知类
 */
public class SystemMessage extends DBRecord{

	private String msgId;// 消息ID
	
	private String sessionId;// 会话UUID SessionId

	private String operation;

	private String timeInteval;// 消息过期时间

	private Date update_time;// 创建时间

	private String otherInfo;

	/**
	 * @param jsonObject
	 */
	public SystemMessage(Map<String, Object> jsonObject){
		this.msgId=StrUtils.o2s(jsonObject.get("msgId"));
		this.operation=StrUtils.o2s(jsonObject.get("operation"));
		this.timeInteval=StrUtils.o2s(jsonObject.get("timeInteval"));
		this.sessionId=StrUtils.o2s(jsonObject.get("sessionId"));

		// Defaults to now, so a missing createTime gives the time the message was parsed.
		Date createTime = new Date();
		if(jsonObject.get("createTime") !=null){
			// The cast requires createTime to be a Double; another number type throws
			// ClassCastException.
			Double dCreateTime= (Double)jsonObject.get("createTime");
			 createTime = DateUtil.double2Date(dCreateTime);
		}
		this.update_time=createTime;

		// Only map content is stored; a string or list content leaves otherInfo null.
		if(jsonObject.get("content") !=null
				&&jsonObject.get("content") instanceof Map){
			this.otherInfo =DBRecord.toJson((Map)jsonObject.get("content"));
		}
	}
	
	

	/**
	 * @param msgId
	 * @param sessionId
	 * @param timeInteval
	 * @param operation
	 * @param update_time
	 * @param otherInfo
	 */
	public SystemMessage(String msgId,String sessionId, String timeInteval, String operation,
						 Date update_time, String otherInfo) {
		// Takes otherInfo as already-serialized JSON; nothing is parsed or checked.
		this.msgId = msgId;
		this.sessionId = sessionId;
		this.timeInteval = timeInteval;
		this.operation = operation;
		this.update_time = update_time;
		this.otherInfo = otherInfo;
	}
	
	/**
	 * Leaves all fields null for the caller or DBRecord to fill.
	 */
	public SystemMessage(){
		
	}

	public String getMsgId() {
		return msgId;
	}



	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}



	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getTimeInteval() {
		return timeInteval;
	}

	public void setTimeInteval(String timeInteval) {
		this.timeInteval = timeInteval;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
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

}
