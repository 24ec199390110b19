/*
 * Holds identity, device, app and storage-path details of the running client in public fields.
 * Each field has a plain getter and setter that read or write it directly.
 */
package sh.lilith.lilithchat.pojo;

public class ClientBasicInfo
{
		/**
		 * Numeric fields read 0 and string fields read null until they are set, since nothing here
		 * initializes them.
		 */
		public int accessType;
		public String androidId;
		public String appDataRoot;
		public String appVersion;
		public String bizSid;
		public String channel;
		public String deviceId;
		public String googleAid;
		public String idfa;
		public String language;
		public String mac;
		public String model;
		public String openId;
		public int osType;
		public String osVersion;
		public String packageName;
		public int protoVersion;
		public String sdcardRoot;
		public String serverId;
		public String sourceFrom;
		public long uid;
		public int versionCode;
		/**
		 * version, versionCode and appVersion are separate fields; setting one does not change the
		 * others.
		 */
		public String version;

		/**
		 * Getters return the field itself with no default or copy; reading the public field
		 * directly gives the same value.
		 */
		public int getAccessType() {
				return accessType;
		}

		public String getAndroidId() {
				return androidId;
		}

		public String getAppDataRoot() {
				return appDataRoot;
		}

		public String getAppVersion() {
				return appVersion;
		}

		public String getBizSid() {
				return bizSid;
		}

		public String getChannel() {
				return channel;
		}

		public String getDeviceId() {
				return deviceId;
		}

		public String getGoogleAid() {
				return googleAid;
		}

		public String getIdfa() {
				return idfa;
		}

		public String getLanguage() {
				return language;
		}

		public String getMac() {
				return mac;
		}

		public String getModel() {
				return model;
		}

		public String getOpenId() {
				return openId;
		}

		public int getOsType() {
				return osType;
		}

		public String getOsVersion() {
				return osVersion;
		}

		public String getPackageName() {
				return packageName;
		}

		public int getProtoVersion() {
				return protoVersion;
		}

		public String getSdcardRoot() {
				return sdcardRoot;
		}

		public String getServerId() {
				return serverId;
		}

		public String getSourceFrom() {
				return sourceFrom;
		}

		public long getUid() {
				return uid;
		}

		public String getVersion() {
				return version;
		}

		public int getVersionCode() {
				return versionCode;
		}

		/**
		 * Setters store any value as given, including null or empty strings; nothing is checked or
		 * normalized.
		 */
		public void setAccessType(int accessType) {
				this.accessType = accessType;
		}

		public void setAndroidId(String androidId) {
				this.androidId = androidId;
		}

		public void setAppDataRoot(String appDataRoot) {
				this.appDataRoot = appDataRoot;
		}

		public void setAppVersion(String appVersion) {
				this.appVersion = appVersion;
		}

		public void setBizSid(String bizSid) {
				this.bizSid = bizSid;
		}

		public void setChannel(String channel) {
				this.channel = channel;
		}

		public void setDeviceId(String deviceId) {
				this.deviceId = deviceId;
		}

		public void setGoogleAid(String googleAid) {
				this.googleAid = googleAid;
		}

		public void setIdfa(String idfa) {
				this.idfa = idfa;
		}

		public void setLanguage(String language) {
				this.language = language;
		}

		public void setMac(String mac) {
				this.mac = mac;
		}

		public void setModel(String model) {
				this.model = model;
		}

		public void setOpenId(String openId) {
				this.openId = openId;
		}

		public void setOsType(int osType) {
				this.osType = osType;
		}

		public void setOsVersion(String osVersion) {
				this.osVersion = osVersion;
		}

		public void setPackageName(String packageName) {
				this.packageName = packageName;
		}

		public void setProtoVersion(int protoVersion) {
				this.protoVersion = protoVersion;
		}

		public void setSdcardRoot(String sdcardRoot) {
				this.sdcardRoot = sdcardRoot;
		}

		public void setServerId(String serverId) {
				this.serverId = serverId;
		}

		public void setSourceFrom(String sourceFrom) {
				this.sourceFrom = sourceFrom;
		}

		public void setUid(long uid) {
				this.uid = uid;
		}

		public void setVersion(String version) {
				this.version = version;
		}

		public void setVersionCode(int versionCode) {
				this.versionCode = versionCode;
		}
}
