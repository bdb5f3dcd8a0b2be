/*
 * Wraps a native input-method library, loaded as "ime", behind one lazily created shared instance.
 * The first getInstance call stores the context, builds the instance and has DictionaryManager
 * extract dictionary assets into the dictionary folders. It also records in SettingManager whether
 * extraction must be forced next time. initCore then runs native setup, opens the extracted
 * dictionaries and selects pinyin mode with a 128-candidate page. handleInput and makePrediction
 * fill caller-supplied lists with candidates, choosing a path by mCurrentIMEType, which the switch
 * methods set. Pinyin and English candidates come from native conversion calls read back through
 * one shared char array, while the POT type builds its list in Java from two word lists indexed in
 * step.
 */
package com.nordaro.softkeyboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.nordaro.settings.SettingManager;
import com.nordaro.utils.StreamUtil;
import com.nordaro.utils.ZipUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.util.List;

/**
 * 输入法接口
 */
public class IMEInterface {
    /**
     * Keyboard-layout codes; IME_KEYBOARD_QWERTY reappears in the upper half of the IME_MODE
     * values below.
     */
    public static final int IME_KEYBOARD_ANY = 0;

    public static final int IME_KEYBOARD_PHONE = 0x01;
    public static final int IME_KEYBOARD_QWERTY = 0x02;
    public static final int IME_KEYBOARD_COMPACT_QWERTY = 0x03;
    public static final int IME_KEYBOARD_SP_QWERTY = 0x04;
    public static final int IME_KEYBOARD_SP_PHONE = 0x05;


    /**
     * Each mode packs a keyboard code and a type code: 0x00020001 equals (IME_KEYBOARD_QWERTY <<
     * IME_OFFSET_KEYBOARD) | IME_TYPE_ENGLISH, that is (0x02 << 16) | 0x01, and the pinyin mode
     * below has IME_TYPE_PINYIN (0x02) in the low half.
     */
    public static final int IME_MODE_EN_QWERTY = 0X00020001;
    public static final int IME_MODE_PY_QWERTY = 0X00020002;

    /**
     * Type codes held in mCurrentIMEType; only PINYIN, ENGLISH and POT have a branch in
     * handleInput, so any other value leaves the result lists empty.
     */
    public static final int IME_TYPE_RAW = 0x00;
    public static final int IME_TYPE_ENGLISH = 0x01;
    public static final int IME_TYPE_PINYIN = 0x02;
    public static final int IME_TYPE_BIHUA = 0x03;
    public static final int IME_TYPE_HANDWRITING = 0x04;
    public static final int IME_TYPE_HANDWRITING_FULLSCREEN = 0x05;
    public static final int IME_TYPE_POT = 0x07;

    public static final int IME_TYPE_VOICE = 0x06;

    /**
     * MAX_CANDS sizes both the native page size set in initCore and mOutputChars, so a candidate
     * length above 128 returned by the core would make the append in handleInput throw
     * IndexOutOfBoundsException.
     */
    public static final int MAX_CANDS = 128;
    public static final int MAX_WORD_LENGTH = 32;
    public static final int MAX_INPUT_LENGTH = 32;

    public static final int IME_PARAM_PAGESIZE = 0x0B;

    private static final int IME_OFFSET_KEYBOARD = 0x10;

    // used by the native library
    private int mNativeContext;
    /**
     * Scratch buffers shared by handleInput and makePrediction: each native call overwrites
     * mOutputChars, so every candidate is turned into its own String before the next index is
     * read.
     */
    private char[] mOutputChars = new char[MAX_CANDS];
    private StringBuilder mWordBuilder = new StringBuilder(MAX_CANDS);
    /**
     * Static and set only when no instance exists; later getInstance calls with another context
     * keep this one, and initCore passes it to native_setup.
     */
    private static Context mContext;
    private static IMEInterface mIMEInterface = null;

    /**
     * Chooses the branch in handleInput and makePrediction; the pinyin default matches the mode
     * initCore selects.
     */
    private int mCurrentIMEType = IME_TYPE_PINYIN;

    static {
        // Runs when the class is first initialized, so the library is bound before any native
        // method here can be called; if it cannot be found, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("ime");
    }

    /**
     * Extracts dictionary assets onto disk and records in SettingManager whether the next start
     * must force a re-extraction.
     */
    private static class DictionaryManager {
        /**
         * 32 system dictionaries, each read from asset raw/<name> and given the same name under
         * Environment.CELL_BIN_PATH.
         */
        private static final String[] DICT_FILE_NAME = {"sgim_ndata.bin",
                "sgim_bh.bin", "sgim_py.bin", "sgim_sys.bin", "sgim_smile.bin",
                "sgim_sw_sys.bin", "sgim_tb.bin", "sgim_ui.bin",
                "sys_en.bin", "trid.bin", "trid_to_sim.bin",
                "sgim_cor.bin", "sgim_pos.bin", "rand.bin",
                "sgim_splt.bin", "sgim_ip.bin",
                "sgim_pred.bin", "sgim_bigram.bin", "sgim_qr.bin",
                "sgim_cagram.bin", "sgim_cf.bin", "sgim_aid.bin","sgim_sw_ts.bin","sgim_name.bin","sgim_um.bin","sgim_asso_trigger.bin",
                "sgim_prefix_table.bin", "sgim_InputStr.bin",
                "sgim_tam.bin","sgim_abg.bin","sgim_sp.bin","sgim_shw.bin"
                };

        /**
         * Empty, so the user-dictionary pass in openDictionary runs no loop iterations and reports
         * success.
         */
        private static final String[] USER_DICT_FILE_NAME = {};

        /**
         * 加载、打开词库、用户词典
         */
        public static void openDictionary(Context context, IMEInterface ime) {
            String userpath = Environment.SYSTEM_USER_DICT_FOLDER;

            boolean isNewVersion = SettingManager.getInstance(context).isNewVersion();
            // Existing files are overwritten when the app version is new or an earlier run left
            // the flag set; otherwise files already present and non-empty are kept.
            boolean forceExtract = isNewVersion || SettingManager.getInstance(context).isNeedExtractDict();

            boolean openResult = openDictFile(context, ime, forceExtract);

            boolean extractResult = true;

            extractResult = extractDictFiles(
                    context, USER_DICT_FILE_NAME, userpath, forceExtract)
                    && extractResult;

            // The flag is cleared only if both the system and the user passes succeeded, so a
            // failed start forces a full overwrite on the next call; for example one missing asset
            // out of 32 gives false here and setIsNeedExtractDict(true).
            extractResult = extractResult && openResult;
            //更新词库
            if (extractResult) {
                SettingManager.getInstance(context).setIsNeedExtractDict(false);
            } else {
                SettingManager.getInstance(context).setIsNeedExtractDict(true);
            }
        }

        // return true only if all files are extracted successfully
        private static boolean extractDictFiles(
                Context context, String[] dictNames, String targetPath, boolean forceCover) {
            int numDicts = dictNames.length;
            boolean extractResult = true;
            for (int i = 0; i < numDicts; ++i) {
                String rawResName = "raw/" + dictNames[i];
                // The per-file call is written before && so a failure does not short-circuit the
                // rest: every name is still attempted, and the result is false if any one failed.
                extractResult = extractDictFile(
                        context, rawResName, dictNames[i], targetPath, forceCover)
                        && extractResult;
            }
            return extractResult;
        }

        /**
         * Returns true when the file already exists and forceCover is false, or when the asset was
         * opened and handed to ZipUtil.outputFile without an exception; any exception is logged
         * and turns into false.
         */
        private static boolean extractDictFile(Context context,
                String assetName, String dictName, String targetDir,
                boolean forceCover) {
            if (!forceCover) {
                // The path is plain concatenation, so targetDir has to end with a separator for
                // the check to look inside the folder; a zero-length file counts as absent and is
                // extracted again.
                File file = new File(targetDir + dictName);
                if (file != null && file.exists() && file.isFile()
                        && file.length() != 0) {
                    return true;
                }
            }

            InputStream fileStream = null;
            AssetManager assetMgr = context.getAssets();
            try {
                SoftKeyboard.LOGD("Extract Dictttttttttttttttt");
                fileStream = assetMgr.open(assetName);
                ZipUtil.outputFile(fileStream, targetDir, dictName);

                return true;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                SoftKeyboard.LOGD("Extract Failed !!! Resources.NotFoundException");
                return false;
            } catch (Exception e) {
                SoftKeyboard.LOGD("Extract Failed !!!");
                e.printStackTrace();
                return false;
            } finally {
                // Runs on both the success and the failure returns, including when open threw and
                // fileStream is still null.
                StreamUtil.closeStream(fileStream);
            }
        }

        /**
         * Only extracts the system list into CELL_BIN_PATH and returns that result; the
         * dictionaries are opened later by open in initCore.
         */
        private static boolean openDictFile(Context context, IMEInterface ime, boolean forceCover) {
            String userPath = Environment.SYSTEM_USER_DICT_FOLDER;
            String syspath = Environment.CELL_BIN_PATH;
            String cellPath = Environment.CELL_BIN_PATH;
            boolean extractResult = true;

            extractResult = extractDictFiles(context, DICT_FILE_NAME, syspath, forceCover)
                    && extractResult;

            return extractResult;
        }
    }

    /**
     * Private so instances come only from getInstance.
     */
    private IMEInterface() {
    }

    /**
     * Synchronized, so a second caller waits while the first one extracts dictionaries; after
     * that, calls return the same instance without touching disk.
     */
    public static synchronized IMEInterface getInstance(Context context) {
        if (mIMEInterface == null) {
            mContext = context;
            mIMEInterface = new IMEInterface();
            DictionaryManager.openDictionary(mContext, mIMEInterface);
        }
        return mIMEInterface;
    }

    /**
     * Calls the native release() on the current instance and drops it; a later getInstance builds
     * a new one and runs openDictionary again, where unforced extraction skips files already on
     * disk.
     */
    public static synchronized void releaseInstance() {
        if (mIMEInterface != null) {
            mIMEInterface.release();
        }
        mIMEInterface = null;
    }

    /**
     * Sets up native state with the stored context, opens dictionaries with the user folder and
     * with CELL_BIN_PATH passed as both the system and the cell path, then selects pinyin QWERTY
     * and a page of MAX_CANDS (128) candidates.
     */
    public void initCore() {
        native_setup(mContext);
        open(Environment.SYSTEM_USER_DICT_FOLDER,
                Environment.CELL_BIN_PATH,
                Environment.CELL_BIN_PATH);

        setModeNative(IME_MODE_PY_QWERTY);
        setParameter(IME_PARAM_PAGESIZE, IMEInterface.MAX_CANDS);
    }

    /**
     * Changes the native mode and the Java type together so the branch taken in handleInput agrees
     * with what the core converts.
     */
    public void switchToPinyinMode() {
        setModeNative(IME_MODE_PY_QWERTY);
        mCurrentIMEType = IME_TYPE_PINYIN;
    }

    public void switchToEnMode() {
        setModeNative(IME_MODE_EN_QWERTY);
        mCurrentIMEType = IME_TYPE_ENGLISH;
    }
    /**
     * Changes only the Java type; the native mode stays as it was, since for this type handleInput
     * makes no native calls and makePrediction only clears its list.
     */
    public void switchToPtMode() {
        mCurrentIMEType = IME_TYPE_POT;
    }


    /**
     * Fills wordBuffer with candidates and lengthBuffer with the number of input chars each one
     * covers, the two lists kept in step index by index.
     */
    public void handleInput(
            String input,
            List<String> wordBuffer, List<Integer> lengthBuffer) {
        SoftKeyboard.LOGD("[handleInput] input = " + input);
        // Returns before clearing, so on null or empty input the caller's lists keep their
        // previous contents.
        if (wordBuffer == null || lengthBuffer == null || input == null || input.length() == 0) {

            return;
        }

        wordBuffer.clear();
        lengthBuffer.clear();
        int resultNum = 0;
        if (mCurrentIMEType == IME_TYPE_PINYIN) {
            // 0 is passed as the language in the pinyin branch and 1 in the English branch; the
            // return is the number of candidates the core now holds, read back by index.
            resultNum = imeConvertNative(
                    input.toCharArray(),
                    input.length(),
                    0);
            for (int i = 0; i < resultNum; i++) {
                int wordCharLength = imeGetCandidateNative(i, mOutputChars);
                // Resets the shared builder so a shorter candidate does not keep chars of the
                // previous one.
                mWordBuilder.setLength(0);
                mWordBuilder.append(mOutputChars, 0, wordCharLength);
                String word = mWordBuilder.toString();
                wordBuffer.add(word);

                // a candidate may match only part of the input
                int matchLength = imeGetMatchLengthNative(i);
                lengthBuffer.add(matchLength);
            }
        } else if (mCurrentIMEType == IME_TYPE_ENGLISH) {
            resultNum = imeConvertNative(
                    input.toCharArray(),
                    input.length(),
                    1);
            for (int i = 0; i < resultNum; i++) {
                int wordCharLength = imeGetCandidateNative(i, mOutputChars);
                mWordBuilder.setLength(0);
                mWordBuilder.append(mOutputChars, 0, wordCharLength);
                String word = mWordBuilder.toString();
                wordBuffer.add(word);

                // a candidate may match only part of the input
                int matchLength = 0;
                matchLength = imeGetMatchLengthNative(i);
                lengthBuffer.add(matchLength);
            }
        }
        else if (mCurrentIMEType == IME_TYPE_POT) {

                // both word lists share the same index
                int index = 0;
                boolean isSameWithIn = false;
                // Matches on the entry from listPtAsEnglish but adds the entry of PtWordList.list
                // at the same index, with that word's full length as its match length.
                for(String str : PtEnglishWordList.listPtAsEnglish) {
                    if(str.startsWith(input)) {
                        resultNum ++;
                        String ptWord = PtWordList.list[index];

                        wordBuffer.add(ptWord);

                        int matchLength = ptWord.length();
                        lengthBuffer.add(matchLength);
                        // Compares the added word, not the matched entry, with the input.
                        if(!isSameWithIn && ptWord.equals(input)) {
                            isSameWithIn = true;
                        }
                    }
                    index++;
                }


                // When no added word equals the input, the raw input goes first in both lists.
                // Example: input ab with two matching entries, neither equal to ab, ends with
                // three words, ab first, while resultNum logs 2; with no match at all the lists
                // hold only ab.
                if(!isSameWithIn) {
                    wordBuffer.add(0,input);
                    int matchLength = input.length();
                    lengthBuffer.add(0,matchLength);
                }

        }

        SoftKeyboard.LOGD("[handleInput] result num = " + resultNum);
    }

    /**
     * 智能联想
     * @param index
     * @param wordBuffer
     */
    public void makePrediction(int index, List<String> wordBuffer) {
        // A null list returns at once; a non-null one is always cleared, so types other than
        // English and pinyin end with an empty list.
        if (wordBuffer == null) {
            return;
        }

        wordBuffer.clear();
        if (mCurrentIMEType == IME_TYPE_ENGLISH || mCurrentIMEType == IME_TYPE_PINYIN) {
            // index is passed straight to the core, which returns how many prediction candidates
            // it now holds; they are read with the same imeGetCandidateNative call and shared
            // buffer as in handleInput.
            int numberOfCandidates = imeMakeWordPredictionNative(index);
            SoftKeyboard.LOGD("[makePrediction] number = " + numberOfCandidates);
            for (int i = 0; i < numberOfCandidates; i++) {
                int wordCharLength = imeGetCandidateNative(i, mOutputChars);
                mWordBuilder.setLength(0);
                mWordBuilder.append(mOutputChars, 0, wordCharLength);
                String word = mWordBuilder.toString();
                wordBuffer.add(word);

                SoftKeyboard.LOGD("[makePrediction][word " + i + "] " + word);
            }
        }
    }

    /**
     * Called by the garbage collector once the object is unreachable, which for the shared
     * instance can happen only after releaseInstance drops it; native_finalize runs here, apart
     * from any explicit release().
     */
    @Override
    protected void finalize() {
        native_finalize();
    }

    /* --- JNIs for IME native code. --- */

    public native int setHardHBEnable(boolean enabled);

    public native void uninstallObserver(String sNamePath);

    public native int getCandidateInfo(int nFlag, int index); // flag 0 : CorrectInput;returnLenth
    // flag 2 :CorrectPinYin:index 0--imeUserInputLength -1 return PinYin; index -1
    // return InputText
    // flag 1 : CANDIDATE_WORD;index:the NO.Index of CANDIDATE_WORD;returnlenth
    // flag 2: CANDIDATE_ENCHINESE_WORD index:the NO.Index of CANDIDATE_WORD;returnlenth
    // flag 3: CANDIDATE_ENINPUT_WORD index:the NO.Index of CANDIDATE_WORD;returnlenth

    public native String getResultElementInfo(int resultIndex);

    public native int getCandidateProbableNumNative();

    public native int getCorrectInfo(int correctNum, int lengthUnused, short[] positionXY); // return:UserInputLength

    public native void setClientPackageName(String packagename);

    public native boolean inputStatisAddWord(int lengthUnused, int nType, int endTypeUnused);

    public native boolean getHistoryInputStatis(int[] nParam);

    public native boolean resetInputStatis();

    public native int getCoreInfo(int nFlag);
    public native String getCoreVersion();
    public native String getRecommendDataName();

    public native int getCloudCacheResult(byte[] sCloudInput, int inputLength, char[] sNationCode);

    public native int cloudPredict(byte[] sCloudInput, int inputLength, char[] sNationCode);

    public native int getCloudParameter(byte[] value, int valueLength);

    public native int getCloudWhiteDogInfo(int index, char[] output);

    public native boolean changeCmDict2UUD(String dueDate);

    public native int changeUsrDict2UUD(String dueDate);

    public native int changeUUDs2UsrDict(String dueDate);

    public native int deleteWord(int index);

    public native int learnWord(String sWord, String pinyin, int flag2);

    public native int setFloatCandCodeWindowShown(boolean bFloatCandidate);

    private native int getFloatSelectedCodeNative(char[] OutuUserInput);

    public native int decideAddressType(String sInput);

    public native int learnExpressionWordUser(String sExpreWord, String pinyin, short typeId);

    public native int learnExpressionWord(String sExpreWord, String pinyin, short typeId);

    public native int getExpressionWordCount();

    public native int isExistExpressionWord(String sExpreWord, short typeId);

    public native int deleteExpressionWord(String sExpreWord, String pinyin, short typeId);

    /**
     * get all the exist id. add the id to "OidListOut", that will be very convertient to get the
     * expression word.
     *
     * @param OidListOut all the id that the user has added.
     * @return -1: failed.
     * 0: there is no any exist id, the "OidListOut" will be clear.
     * >0: there is one or more exist id, the return value is the number of exist id, and
     * the id will be added to the "OidListOut".
     */
    public native int getAllExpressionIdList(char[] OidListOut);

    public native int deleteExpressionWordById(short typeId);

    public native String getTextPinyin(String sTextInput);

    public native int getUnCommittedText(char[] pInput);

    public native int getEnterCommittedText(char[] pEnterCommittedText);

    public native int getFirstCandBeforeCaAdjust(char[] sFristWord);

    public native int getComposingInfo(int infoType);

    public native float getTotalWordLearnNum();

    public native int getScelInfo(byte[] strCateGoryName, char[] strCategoryItem);

    public native void setTime(char time_sec);
    public native int isContextAwareAdjustCandidate(int positionInCandidates);

    public native int isTimeAwareAdjustCandidate(int positionInCandidates);
    private native int getCandidatesNative(
            char[] candidatesAvailable, int sizeInput, int sizeCands, int max_num);

    private native int refreshCandidatesNative();

    /**
     * Resets the current IME sequence.
     */
    private native void resetNative();

    private native int setModeNative(int mode);

    public native int setParameter(int param, int value);

    /**
     * Adds the key to be processed inside IME.
     *
     * @param keyCode keyboard keyCode
     * @param keyChar next input key char, maybe 'T'
     * @return The composing status.
     */
    private native int handleInputNative(int keyCode, String keyChar, int hitTestOnly);

    public native void handleUserInputNative(int length, char[] userInput);

    public native void clearUserInputNative();

    public native void clearWriteBackTimeNative();

    /**
     * handleInputNative overloads differ by parameters: a key code with a String or an int key
     * char, or a touch point with coordinates, count, time and pressure.
     */
    private native int handleInputNative(int keyCode, int keyChar, int hitTestOnly);

    private native int getPhoneKeyCorrectInfoNative(char[] keyIndex, int lengthResult, int lengthMap);

    private native int getPhoneKeyCorrectIndexNative(short[] correctIndex, int length);

    private native int handleInputNative(
            int eventX, int eventY, int eventCount, short eventTime, short eventPressure);

    private native int getCommittedAndChoosenInputTextNative(char[] outKeys);

    private native int getKeyCorrectResultNative(char[] keyIndexs, int count);

    private native int getNextDigitCandidateCodeNative(char[] keyIndexs);

    private native int getCommitWordPinyinNative(char[] OutWordPinyin, int lengthOutChar);

    public native int invalidateCommitWordPinyinNative();

    private native int getInputTextNative(char[] keyIndex);

    public native int getCommittedLengthNative();

    public native int isComposingFullNative();

    /* 获取待转换的拼音 */
    private native int getComposingTextNative(char[] candidatesAvailable, int sizeInput);

    public native void selectDoubleInputSchemeNative(int nID);

    private native int setSuperKeyboardStateNative(int nType, boolean bIsValue);

    private native int getInputTextRelativeXNative(short[] x);

    private native int getInputTextRelativeYNative(short[] y);

    private native void getNextSuggestKeyEN(char[] nextKeyIndex);

    private native int getNextSuggestKeyPinyin(char[] preKeyIndex, char[] inputKeyIndex,
            byte[] nextKeyIndex);

    /**
     * Called by handleInput with the branch's language flag; its result bounds the indices then
     * passed to imeGetCandidateNative and imeGetMatchLengthNative.
     */
    public native int imeConvertNative(char[] input, int inputLength, int language);

    /**
     * Writes one candidate into output and returns its char count; handleInput and makePrediction
     * pass the 128-char mOutputChars.
     */
    public native int imeGetCandidateNative(int index, char[] output);

    /**
     * Used by makePrediction; its return is the candidate count read afterwards.
     */
    public native int imeMakeWordPredictionNative(int index);

    /* 尾部词长 */
    public native int getUnCommittedLengthNative();

    /* 获取匹配候选长度 */
    public native int imeGetMatchLengthNative(int index);

    /* 跟新选择列表:index */
    public native void updateSelectionNative(int index);

    public native void setSlideInput(int[][] points, boolean bIsMainThread);

    public native int addSlideInputPointNative(int index, short x, short y,
            boolean isFirst, boolean isLast, boolean isMainThread);

    public native void recordSlideInput();

    private native int getPosCorrectResultNative(char[] OutUserInput, int flag);

    public native boolean importPosCorrectUsrInfoNative(
            short[] coordinateData,
            int resolutionX,
            int resolutionY,
            int keyboardHeightDP,
            int monitorHeightDP);

    public native void setDeviceParamsNative(int dpi, int screenHeightPx);

    public native void loadExtDict(String name);

    public native void releaseExtDict();

    /**
     * 清理无效词条
     */
    public native void endSuccessiveInput();

    /**
     * 更新最后一个上屏字的时间
     */
    public native void setSentenceStart();

    /**
     * init, release(boolean) and saveUserDict are synchronized on the instance, so they never run
     * at the same time as each other on it; the no-argument release used by releaseInstance is not
     * synchronized.
     */
    public synchronized native void init();

    public native void release();

    public synchronized native void release(boolean bIsClose);

    public synchronized native void saveUserDict();

    public native int associate(String str_in); // 获取联想词库

    /**
     * initCore uses this overload; the other one also takes per-dictionary descriptors with start
     * offsets and lengths.
     */
    public native int open(String userdict, String sysdict, String celldict);

    public native int open(
            String userdict,
            String sysdict,
            String celldict,
            FileDescriptor[] systemDictDescriptor,
            long[] startOffset,
            long[] length);

    public native int mergeUUD2UsrDict(String path);

    public native int getResultElementType(int Type, int candidateIndex);

    public native boolean isLastPage();

    public native void loadBigramDict();

    public native void releaseBigramDict();

    public native boolean restoreLastWord();

    private native void getWordData(byte[] data);

    /**
     * Called only from finalize.
     */
    private final native void native_finalize();

    /**
     * Receives the context stored by getInstance when initCore runs.
     */
    private final native boolean native_setup(Context context);

    //获取上屏词组语音
    public native boolean profileNameForSpeechRecognition(String engWord , char[] PGroup);

    //存M图自学习单词60002
    public native int learnSmileWordUser(String word,int FREQ);

    // 存单词结构化信息60034
    public native int learnBaseFormatWord(byte[] format);
    //存单词旧版本结构化信息学习库 0x0A
    public native int learnOldVersionWord(byte[] version);
    //存单词结构化信息60008
    public native int learnWord(byte[] format);

    public native int getHWMarkedPinyin(char aChar, boolean IsUp, char[] markedPinyin);

    /** get_audio_from_cell() **/
    public native int buildCellDict(byte[][] id, int id_len, int num,int cat_max_num, String version, byte[] advdc_key,boolean bCucc);

    /** get_advertisement_map_data() **/ //广告语民族语言配置
    public native int buildExtCellDict(byte[][] id, int id_len, int num,int cat_max_num, String version, byte[] advdc_key);

    //特征库数据入库（DataType是数据类型，0为普通数据，1为cat数据，2为民族语言数据）
    public native int buildUpdateApp(byte [] data, byte [] data_name,byte [] DataType);
}
