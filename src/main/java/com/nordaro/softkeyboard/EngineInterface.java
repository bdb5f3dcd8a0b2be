/*
 * Bridges the keyboard to a native Pinyin decoder and to two Java-side word lists, shared as one
 * instance. getInstance keeps the first Context it receives, and the constructor derives the user
 * dictionary path from it. initCore must run next: it opens the native decoder on a raw dictionary
 * resource and buckets English words by first character. The switchTo methods set the mode that
 * handleInput and makePrediction branch on. Pinyin queries the native search calls, English
 * prefix-matches one bucket, and the Portuguese mode prefix-matches across two parallel arrays.
 */
package com.nordaro.softkeyboard;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EngineInterface {


	public static final int IME_TYPE_RAW = 0;
	public static final int IME_TYPE_ENGLISH = 1;
	public static final int IME_TYPE_PINYIN = 2;
	public static final int IME_TYPE_BIHUA = 3;
	public static final int IME_TYPE_HANDWRITING = 4;
	public static final int IME_TYPE_HANDWRITING_FULLSCREEN = 5;
	public static final int IME_TYPE_VOICE = 6;
	public static final int IME_TYPE_POT = 7; //葡萄牙语

	/**
	 * Maximum number of Pinyin characters.
	 */
	public static final int MAX_INPUT_LENGTH = 32;

	/**
	 * Maximum length of a candidate word.
	 */
	public static final int MAX_WORD_LENGTH = 32;

	/**
	 * Maximum number of candidates to fetch from the engine.
	 */
	public static final int MAX_CANDS = 128;

	/**
	 * The maximum length of path and file name. The last char is 0 for the
	 * terminating null.
	 */
	private static final int MAX_PATH_FILE_LENGTH = 256;
	static {
		// If the library fails to load, the error is only logged; any later call to a native
		// method then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("jni_pinyinime");
		} catch (UnsatisfiedLinkError ule) {
			Log.d("SoftKeyboard","WARNING: Could not load jni_pinyinime natives");
		}
	}

	private static EngineInterface mEngineInterface = null;

	private static boolean inited;

	/**
	 * Chooses the branch taken in handleInput and makePrediction; the switchTo methods set it to
	 * PINYIN, ENGLISH or POT.
	 */
	private int mCurrentIMEType = IME_TYPE_PINYIN;

	private static Context mContext;

	/**
	 * Allocated on the first Pinyin search and reused; it holds the input as single bytes followed
	 * by a 0 terminator for nativeImSearch.
	 */
	private byte[] mPyBuf = null;

	private String mUsr_dict_file;

	/**
	 * Maps the first character of each dictionary line to every line starting with it, in file
	 * order; e.g. "apple" sits in bucket "a".
	 */
	private HashMap<String,ArrayList<String>> mEnglishWordList;

	/**
	 * Get the instance of Native Interface.
	 *
	 * @param context
	 *            The context used by the engine.
	 * @return The interface instance.
	 */
	public synchronized static EngineInterface getInstance(Context context) {
		// The context is captured only on the first call; later calls return the existing instance
		// and ignore their argument.
		if (mEngineInterface == null) {
			EngineInterface.mContext = context;
			mEngineInterface = new EngineInterface();
		}
		return mEngineInterface;
	}

	public synchronized static void releaseInstance() {
		if(mEngineInterface != null) {
			nativeImCloseDecoder();
			inited = false;
		}

		mEngineInterface = null;
	}

	private EngineInterface() {
		mUsr_dict_file = mContext.getFileStreamPath("usr_dict.dat").getPath();
		SoftKeyboard.LOGD("mUsr_dict_file = " + mUsr_dict_file);

		// Make sure that the directory exists.
		try {
			// Opening a private file for output creates the app's files directory if it is
			// missing, so the user dictionary path has a parent; a failure here is ignored.
			mContext.openFileOutput("dummy", Context.MODE_PRIVATE).close();
		} catch (IOException e) {
		}

		mEnglishWordList = new HashMap<String,ArrayList<String>>();

	}

	private void initPinyinEngine() {
		byte[] fn_usr_dict = new byte[MAX_PATH_FILE_LENGTH];
		try {
			// openRawResourceFd yields a descriptor plus a start offset and length, so the native
			// side reads the dictionary from that byte range inside the package file.
			AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.dict_pinyin);
			// getUsrDictFileName returns false only for a null buffer, so with this fresh array
			// the decoder open is attempted.
			if (getUsrDictFileName(fn_usr_dict)) {
				inited = nativeImOpenDecoderFd(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), fn_usr_dict);
				SoftKeyboard.LOGD("[EngineInterface] " + inited);
			}
			afd.close();

		} catch (Exception e) {
			SoftKeyboard.LOGD("[EngineInterface] initPinyinEngine Exception " + e.getLocalizedMessage());
		}
	}

	private void initEnglishEngine() {

		try {
			// Each non-empty line is added to the bucket of its first character; put is repeated
			// after add so that a newly created list gets stored.
			AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.dict_eng);
			FileInputStream fis = afd.createInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "utf-8"));
			String ret = null;
			while ((ret = reader.readLine()) != null ) {
				if (ret.length() > 0) {
					String key = ret.substring(0, 1);
					ArrayList<String> list = mEnglishWordList.get(key);
					if (list == null) {
						list = new ArrayList<String>();						
					}
					list.add(ret);
					mEnglishWordList.put(key, list);
				}				
			}
			reader.close();
			for (String key : mEnglishWordList.keySet()) {
				SoftKeyboard.LOGD("key = " + key + ", size = " + mEnglishWordList.get(key).size());
			}
			
	
		} catch (Exception e) {
			SoftKeyboard.LOGD("[EngineInterface] initEnglishEngine Exception " + e.getLocalizedMessage());
		}

	}

	private boolean getUsrDictFileName(byte[] fn_usr_dict) {
		if (fn_usr_dict == null)
			return false;

		// Each char is narrowed to its low 8 bits, then a 0 byte ends the name for the native
		// side.
		for (int pos = 0; pos < mUsr_dict_file.length(); pos++)
			fn_usr_dict[pos] = (byte) mUsr_dict_file.charAt(pos);

		fn_usr_dict[mUsr_dict_file.length()] = 0;

		return true;
	}

	/**
	 * Pinyin loads before English, and each loader catches its own exceptions, so the English list
	 * still loads if the decoder fails to open.
	 */
	public void initCore() {

		SoftKeyboard.LOGD("[EngineInterface] initCore");
		initPinyinEngine();
		initEnglishEngine();
	}

	public void switchToPinyinMode() {
		mCurrentIMEType = IME_TYPE_PINYIN;

	}

	public void switchToEnMode() {
		mCurrentIMEType = IME_TYPE_ENGLISH;

	}
	public void switchToPtMode() {
		mCurrentIMEType = IME_TYPE_POT;

	}
	/**
	 * Fills suggestions and offsets as parallel lists for the current mode. Null lists or empty
	 * input return at once and leave both lists untouched; otherwise both are cleared first.
	 */
	public void handleInput(String input,List<String> suggestions,List<Integer> offsets){
		SoftKeyboard.LOGD("[handleInput] input = " + input);
		if (suggestions == null || offsets == null)
			return;

		if (input == null || input.length() == 0)
			return;

		int result_num ;
		int total_choices_num;
		suggestions.clear();
		offsets.clear();

		if (mCurrentIMEType == IME_TYPE_PINYIN) {
			// Resets the decoder so that each call decodes the full input from scratch rather than
			// extending the previous search.
			nativeImResetSearch();

			if (mPyBuf == null)
				mPyBuf = new byte[MAX_INPUT_LENGTH];

			for (int pos = 0; pos < input.length(); pos++)
				mPyBuf[pos] = (byte) input.toCharArray()[pos];
			mPyBuf[input.length()] = 0;

			// Returns the number of choices. Each candidate's offset is read from the
			// nativeImGetSplStart array at index word length plus one, so a two-character word
			// reads index 3.
			total_choices_num = nativeImSearch(mPyBuf, input.length());
			int[] spl_start = nativeImGetSplStart();
			String str = nativeImGetPyStr(false);
			int c_len = nativeImGetPyStrLen(true);
			String top = nativeImGetChoice(0);
			// Caps the list at MAX_CANDS; e.g. 300 choices yield 128 suggestions.
			result_num = Math.min(MAX_CANDS, total_choices_num);
			for (int i = 0; i < result_num; i++) {
				String word = nativeImGetChoice(i);
				suggestions.add(word);
				int offset = spl_start[word.length() + 1];
				offsets.add(offset);
				SoftKeyboard.LOGD("[handleInput][word " + i + "] " + word + " " + offset);
			}

		} else if (mCurrentIMEType == IME_TYPE_ENGLISH) {
			// Collects each word in the bucket of the lowercased, trimmed input's first letter
			// that starts with that text, with the word's length as its offset. Unless one equals
			// the raw input exactly, the raw input goes first: if the bucket holds "the" and
			// "that", input "Th" yields "Th", "the", "that".
			boolean foundDefault = false;
			result_num = 0;
			String str = input.trim().toLowerCase();
			String key = str.substring(0, 1);
			if (mEnglishWordList.get(key) != null) {
				for (String value : mEnglishWordList.get(key)) {
					if (value.startsWith(str)) {
						result_num++;
						suggestions.add(value);
						offsets.add(value.length());

						if (foundDefault == false) {
							if (value.equals(input))
								foundDefault = true;
						}
					}
				}
			}
			if (!foundDefault) {
				suggestions.add(0, input);
				offsets.add(0, input.length());
			}

		} else if (mCurrentIMEType == IME_TYPE_POT) {
			boolean foundDefault = false;
			result_num = 0;
			String str = input.trim().toLowerCase();
			int indexAsList = 0;
			// listPtAsEnglish and PtWordList.list are walked by the same index, so a prefix match
			// in the first array suggests the word at that index in the second, with its length as
			// offset.
			for (String s : PtEnglishWordList.listPtAsEnglish) {
				if (s.startsWith(str)) {
					result_num++;
					suggestions.add(PtWordList.list[indexAsList]);
					offsets.add(PtWordList.list[indexAsList].length());
					if (foundDefault == false) {
						if (PtWordList.list[indexAsList].equals(input))
							foundDefault = true;
					}
				}
				indexAsList++;
			}
			// As in English mode, the raw input is put first unless a suggested word equals it
			// exactly.
			if (!foundDefault) {
				suggestions.add(0, input);
				offsets.add(0, input.length());
			}


		} else {
			result_num = 0;
		}
		SoftKeyboard.LOGD("[handleInput] result num = " + result_num);

	}

	/**
	 * Fills predictions only in Pinyin mode: it asks the decoder how many words may follow
	 * pre_str, then fetches each one by index. In other modes the list is only cleared, and a null
	 * list returns without change.
	 */
	public void makePrediction(String pre_str, List<String> predictions){
		if (predictions == null)
			return;

		predictions.clear();

		if (mCurrentIMEType == IME_TYPE_PINYIN) {

			int total_pre_choices_num = nativeImGetPredictsNum(pre_str);
			SoftKeyboard.LOGD("[makePrediction] number = " + total_pre_choices_num);
			for (int i = 0; i < total_pre_choices_num; i++) {
				String word = nativeImGetPredictItem(i);
				predictions.add(word);
				SoftKeyboard.LOGD("[makePrediction][word " + i + "] " + word);
			}
		}

	}


	/**
	 * Bound to the jni_pinyinime library loaded in the static block; the search, choice and
	 * predict calls used above need a decoder opened by nativeImOpenDecoderFd first.
	 */
	static native boolean nativeImOpenDecoder(byte[] fn_sys_dict, byte[] fn_usr_dict);

	static native boolean nativeImOpenDecoderFd(FileDescriptor fd,
			long startOffset, long length, byte[] fn_usr_dict);

	static native int nativeImSearch(byte[] pyBuf, int pyLen);

	static native int nativeImDelSearch(int pos, boolean is_pos_in_splid,
			boolean clear_fixed_this_step);

	static native void nativeImResetSearch();

	static native int nativeImAddLetter(byte ch);

	static native String nativeImGetPyStr(boolean decoded);

	static native int nativeImGetPyStrLen(boolean decoded);

	static native int[] nativeImGetSplStart();

	static native String nativeImGetChoice(int choice_id);

	static native int nativeImChoose(int choice_id);

	static native int nativeImCancelLastChoice();

	static native int nativeImGetFixedLen();

	static native boolean nativeImCancelInput();

	static native boolean nativeImFlushCache();

	static native int nativeImGetPredictsNum(String fixedStr);

	static native String nativeImGetPredictItem(int predictNo);

	static native void nativeImSetMaxLens(int maxSpsLenTmp,
			int maxHzsLenTmp);

	static native boolean nativeImCloseDecoder();

	static native boolean nativeSyncBegin(byte[] userDictName);

	static native boolean nativeSyncFinish();

	static native boolean nativeSyncClearLastGot();

	static native int nativeSyncGetCapacity();

	static native int nativeSyncGetLastCount();

	static native int nativeSyncGetTotalCount();

	static native String nativeSyncGetLemmas();

	static native int nativeSyncPutLemmas(String strLemmas);

	static native String nativeSyncUserDict(byte[] userDictName, String request);
}
