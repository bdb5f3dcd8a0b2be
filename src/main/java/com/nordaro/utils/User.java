/*
 * Holds one user's profile, pricing, location, rating and uploaded text or voice details as public
 * string fields with getter and setter pairs. The Table and Id annotations map the class to the
 * afinal table "user", keyed by uid. getTaskUtype turns the stored utype into another code. The
 * static baseParse reads a JSON response envelope into a plain BaseNoENC and does not touch any
 * User instance.
 */
package com.nordaro.utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The table name comes from this annotation rather than the class name, so renaming the class
 * leaves the stored table as "user".
 */
@Table(name = "user")
public class User extends BaseNoENC{
	/**
	 * uid is the primary key and a String, so two objects with the same uid refer to the same row.
	 */
	@Id
	public String uid;
	public String username;
	public String password;
	public String level;
	public String real_name;
	public String email;
	public String sex;
	public String age;
	public String age_limit;
	public String mothertongue;
	public String translatable_lan;
	/**
	 * Both price fields start as "" rather than null, so reading them before any setter runs gives
	 * an empty string, and toString prints nothing instead of "null".
	 */
	public String oralin_interpret_price="";
	public String written_translate_price="";
	public String mobile;
	public String serve_class;
	public String city;
	public String city_code;
	public String last_time;
	public String photo;
	public String type;
	/**
	 * The default "0" makes getTaskUtype return "1" for a newly built object until setUtype
	 * changes it.
	 */
	public String utype="0";
	public String status;
	/**
	 * A primitive double, so an unset distance reads as 0.0, not null.
	 */
	public double distance;
	public String sign_time;
	public String remarkNum;
	public String originalTxt;
	public String translateTxt;
	public String uploadTxtCity;
	public String uploadTxtTime;
	public String translateVoice;
	public String uploadVoiceCity;
	/**
	 * Like the prices, uploadVoiceTime and voiceDuration default to "" while the other upload
	 * fields stay null.
	 */
	public String uploadVoiceTime="";
	public String voiceDuration="";
	public String voiceSize;
	public String lableName;
	public String translator_comment_level;
	public String good_at;
	public String alicount;
	public String aliname;
	public String introduction;
	public String qq;
	
	
	public String nickname;
	public String usersource;//用户来源
	public String state;
	
	
	/**
	 * Both lists are created up front, so callers can add names right away without a null check;
	 * toString does not print them.
	 */
	public List<String> languageNameList = new ArrayList<String>();
	public List<String> serviceTypeNameList = new ArrayList<String>();

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAliname() {
		return aliname;
	}

	public void setAliname(String aliname) {
		this.aliname = aliname;
	}

	public String getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public String getVoiceSize() {
		return voiceSize;
	}

	public void setVoiceSize(String voiceSize) {
		this.voiceSize = voiceSize;
	}

	public String getOriginalTxt() {
		return originalTxt;
	}

	public void setOriginalTxt(String originalTxt) {
		this.originalTxt = originalTxt;
	}

	public String getTranslateTxt() {
		return translateTxt;
	}

	public void setTranslateTxt(String translateTxt) {
		this.translateTxt = translateTxt;
	}

	public String getAlicount() {
		return alicount;
	}

	public void setAlicount(String alicount) {
		this.alicount = alicount;
	}

	public String getTranslator_comment_level() {
		return translator_comment_level;
	}

	public void setTranslator_comment_level(String translator_comment_level) {
		this.translator_comment_level = translator_comment_level;
	}

	public String getGood_at() {
		return good_at;
	}

	public void setGood_at(String good_at) {
		this.good_at = good_at;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSign_time() {
		return sign_time;
	}

	public void setSign_time(String sign_time) {
		this.sign_time = sign_time;
	}

	public String getRemarkNum() {
		return remarkNum;
	}

	public void setRemarkNum(String remarkNum) {
		this.remarkNum = remarkNum;
	}

	public String getUploadTxtCity() {
		return uploadTxtCity;
	}

	public void setUploadTxtCity(String uploadTxtCity) {
		this.uploadTxtCity = uploadTxtCity;
	}

	public String getUploadTxtTime() {
		return uploadTxtTime;
	}

	public void setUploadTxtTime(String uploadTxtTime) {
		this.uploadTxtTime = uploadTxtTime;
	}

	public String getTranslateVoice() {
		return translateVoice;
	}

	public void setTranslateVoice(String translateVoice) {
		this.translateVoice = translateVoice;
	}

	public String getUploadVoiceCity() {
		return uploadVoiceCity;
	}

	public void setUploadVoiceCity(String uploadVoiceCity) {
		this.uploadVoiceCity = uploadVoiceCity;
	}

	public String getUploadVoiceTime() {
		return uploadVoiceTime;
	}

	public void setUploadVoiceTime(String uploadVoiceTime) {
		this.uploadVoiceTime = uploadVoiceTime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge_limit() {
		return age_limit;
	}

	public void setAge_limit(String age_limit) {
		this.age_limit = age_limit;
	}

	public String getMothertongue() {
		return mothertongue;
	}

	public void setMothertongue(String mothertongue) {
		this.mothertongue = mothertongue;
	}

	public String getTranslatable_lan() {
		return translatable_lan;
	}

	public void setTranslatable_lan(String translatable_lan) {
		this.translatable_lan = translatable_lan;
	}

	public String getOralin_interpret_price() {
		return oralin_interpret_price;
	}

	public void setOralin_interpret_price(String oralin_interpret_price) {
		this.oralin_interpret_price = oralin_interpret_price;
	}

	public String getWritten_translate_price() {
		return written_translate_price;
	}

	public void setWritten_translate_price(String written_translate_price) {
		this.written_translate_price = written_translate_price;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getServe_class() {
		return serve_class;
	}

	public void setServe_class(String serve_class) {
		this.serve_class = serve_class;
	}

	public String getCity() {
		return city;
	}
	
	public void setCity(String city) {
		this.city = city;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	//将utype转换为任务使用的类型值："0"对应"1"，"1"对应"2"，其余返回"-1"
	public String getTaskUtype() {
		// Calling equals on the literal keeps a null utype from throwing and sends it to "-1". For
		// example, utype "1" gives "2", and "2" or null gives "-1".
		if ("0".equals(utype)) {
			return "1";
		} else if ("1".equals(utype)) {
			return "2";
		} else
		return "-1";
	}

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

	/**
	 * Returns 0.0 if setDistance was never called.
	 */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	@Override
	public String toString() {
		// Covers most fields but leaves out aliname, lableName, introduction, qq, nickname,
		// usersource, state, city_code, setLang and the two lists. It also prints the password
		// field's value as part of the text.
		return "User [username=" + username + ", age=" + age + ", password="
				+ password + ", uid=" + uid + ", level=" + level
				+ ", real_name=" + real_name + ", email=" + email + ", sex="
				+ sex + ", age_limit=" + age_limit + ", mothertongue="
				+ mothertongue + ", translatable_lan=" + translatable_lan
				+ ", oralin_interpret_price=" + oralin_interpret_price
				+ ", written_translate_price=" + written_translate_price
				+ ", mobile=" + mobile + ", serve_class=" + serve_class
				+ ", city=" + city + ", last_time=" + last_time + ", photo="
				+ photo + ", type=" + type + ", utype=" + utype + ", status="
				+ status + ", distance=" + distance + ", sign_time="
				+ sign_time + ", remarkNum=" + remarkNum + ", originalTxt="
				+ originalTxt + ", translateTxt=" + translateTxt
				+ ", uploadTxtCity=" + uploadTxtCity + ", uploadTxtTime="
				+ uploadTxtTime + ", translateVoice=" + translateVoice
				+ ", uploadVoiceCity=" + uploadVoiceCity + ", uploadVoiceTime="
				+ uploadVoiceTime + ", voiceDuration=" + voiceDuration
				+ ", voiceSize=" + voiceSize + ", translator_comment_level="
				+ translator_comment_level + ", good_at=" + good_at
				+ ", alicount=" + alicount + "]";
	}

	/**
	 * Static and returns the base type, so the result holds only the response code, message and
	 * data, never user fields.
	 */
	public static BaseNoENC baseParse(String info){
		BaseNoENC base = new BaseNoENC();
		
		try {
			// Text that is not valid JSON throws here, so none of the three fields get set.
			JSONObject obj = new JSONObject(info);
			// getString throws if the key is missing. A missing RESPONSE_CODE therefore leaves
			// every field unset, and a missing RESPONSE_MESSAGE leaves only the code set.
			base.setRESPONSE_CODE(obj.getString("RESPONSE_CODE"));
			base.setRESPONSE_MESSAGE(obj.getString("RESPONSE_MESSAGE"));
			// RESPONSE_DATA is optional. When present, get stores the raw value, which may be an
			// object, an array or a primitive, and the caller must check its type.
			if (obj.has("RESPONSE_DATA")) {
				base.setRESPONSE_DATA(obj.get("RESPONSE_DATA"));
			}
		} catch (JSONException e) {
			// The exception is only printed, so callers always get a non-null object and must test
			// its fields to detect a parse failure.
			e.printStackTrace();
		}
		return base;
	}
	
	//设置语言标识字段
	public String setLang = "zh";

	public String getSetLang() {
		return setLang;
	}

	public void setSetLang(String setLang) {
		// The odd name setSetLang follows from the field being named setLang. Its default is "zh"
		// until this is called.
		this.setLang = setLang;
	}

	public String getState() {
		return state;
	}

	/**
	 * state is a separate field from status. toString prints status but not state.
	 */
	public void setState(String state) {
		this.state = state;
	}
}
