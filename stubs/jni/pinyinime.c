/*
 * Stand-in for the native Pinyin decoder library jni_pinyinime, which no package registry serves.
 * A small working replacement: it implements only the natives that EngineInterface calls, reading
 * the plain text dictionary res/raw/dict_pinyin (one entry a line: the word, then its syllables).
 */
#include <jni.h>
#include <ctype.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_INPUT 64
#define MAX_SYLLABLES 8

typedef struct {
    char *word;                    /* UTF-8 */
    int count;                     /* number of syllables, one a character */
    char *syllables[MAX_SYLLABLES];
} Entry;

static char *dict_text;            /* the dictionary's bytes, cut into words and syllables */
static Entry *entries;
static int entry_count;

static char input[MAX_INPUT + 1];
static int input_len;
static int seg_end[MAX_INPUT];     /* end of each syllable of the input */
static int seg_count;
static int last_partial;           /* the last syllable is only the start of one */

static const Entry **choices;
static int choice_count;
static const char **predicts;
static int predict_count;

static void close_decoder(void) {
    free(dict_text);
    free(entries);
    free(choices);
    free(predicts);
    dict_text = NULL;
    entries = NULL;
    choices = NULL;
    predicts = NULL;
    entry_count = choice_count = predict_count = 0;
}

/* Cuts the text into entries in place: each line is "word syl1 syl2 ...". */
static void parse_dictionary(char *text) {
    int lines = 1;
    for (char *p = text; *p; p++)
        if (*p == '\n') lines++;
    entries = calloc(lines, sizeof(Entry));
    char *save = NULL;
    for (char *line = strtok_r(text, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        Entry e = {0};
        char *inner = NULL;
        e.word = strtok_r(line, " \t\r", &inner);
        char *syl;
        while (e.word && e.count < MAX_SYLLABLES && (syl = strtok_r(NULL, " \t\r", &inner)))
            e.syllables[e.count++] = syl;
        if (e.word && e.count > 0)
            entries[entry_count++] = e;
    }
    choices = calloc(entry_count, sizeof(Entry *));
    predicts = calloc(entry_count, sizeof(char *));
}

static int is_syllable(const char *s, int len) {
    for (int i = 0; i < entry_count; i++)
        for (int j = 0; j < entries[i].count; j++)
            if ((int) strlen(entries[i].syllables[j]) == len && strncmp(entries[i].syllables[j], s, len) == 0)
                return 1;
    return 0;
}

static int starts_a_syllable(const char *s, int len) {
    for (int i = 0; i < entry_count; i++)
        for (int j = 0; j < entries[i].count; j++)
            if (strncmp(entries[i].syllables[j], s, len) == 0)
                return 1;
    return 0;
}

/* Splits the input into syllables, the longest known syllable first. */
static void split_input(void) {
    seg_count = 0;
    last_partial = 0;
    int pos = 0;
    while (pos < input_len) {
        int best = 0;
        for (int len = input_len - pos; len > 0; len--)
            if (is_syllable(input + pos, len)) {
                best = len;
                break;
            }
        if (best == 0) {
            if (starts_a_syllable(input + pos, input_len - pos)) {
                seg_end[seg_count++] = input_len;
                last_partial = 1;
            }
            return;
        }
        pos += best;
        seg_end[seg_count++] = pos;
    }
}

static int matches(const Entry *e) {
    if (e->count > seg_count)
        return 0;
    for (int i = 0; i < e->count; i++) {
        int start = i == 0 ? 0 : seg_end[i - 1];
        int len = seg_end[i] - start;
        if (last_partial && i == seg_count - 1) {
            if (strncmp(e->syllables[i], input + start, len) != 0)
                return 0;
        } else if ((int) strlen(e->syllables[i]) != len || strncmp(e->syllables[i], input + start, len) != 0) {
            return 0;
        }
    }
    return 1;
}

static int already_chosen(const char *word) {
    for (int i = 0; i < choice_count; i++)
        if (strcmp(choices[i]->word, word) == 0)
            return 1;
    return 0;
}

/* The words covering the most syllables come first, in the dictionary's order. */
static void search(void) {
    choice_count = 0;
    split_input();
    for (int n = seg_count; n > 0; n--)
        for (int i = 0; i < entry_count; i++)
            if (entries[i].count == n && matches(&entries[i]) && !already_chosen(entries[i].word))
                choices[choice_count++] = &entries[i];
}

JNIEXPORT jboolean JNICALL Java_com_nordaro_softkeyboard_EngineInterface_nativeImOpenDecoderFd(
        JNIEnv *env, jclass clazz, jobject fd_object, jlong start_offset, jlong length, jbyteArray usr_dict) {
    close_decoder();
    jclass fd_class = (*env)->GetObjectClass(env, fd_object);
    jfieldID fd_field = (*env)->GetFieldID(env, fd_class, "fd", "I");
    if (fd_field == NULL)
        return JNI_FALSE;
    int fd = (*env)->GetIntField(env, fd_object, fd_field);
    dict_text = malloc(length + 1);
    long done = 0;
    while (done < length) {
        ssize_t n = pread(fd, dict_text + done, length - done, start_offset + done);
        if (n <= 0)
            break;
        done += n;
    }
    if (done != length) {
        close_decoder();
        return JNI_FALSE;
    }
    dict_text[length] = 0;
    parse_dictionary(dict_text);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_nordaro_softkeyboard_EngineInterface_nativeImCloseDecoder(JNIEnv *env, jclass clazz) {
    close_decoder();
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_nordaro_softkeyboard_EngineInterface_nativeImResetSearch(JNIEnv *env, jclass clazz) {
    input_len = seg_count = choice_count = last_partial = 0;
    input[0] = 0;
}

JNIEXPORT jint JNICALL Java_com_nordaro_softkeyboard_EngineInterface_nativeImSearch(
        JNIEnv *env, jclass clazz, jbyteArray py_buf, jint py_len) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, py_buf, NULL);
    input_len = py_len < MAX_INPUT ? py_len : MAX_INPUT;
    for (int i = 0; i < input_len; i++)
        input[i] = (char) tolower((unsigned char) bytes[i]);
    input[input_len] = 0;
    (*env)->ReleaseByteArrayElements(env, py_buf, bytes, JNI_ABORT);
    search();
    return choice_count;
}

JNIEXPORT jintArray JNICALL Java_com_nordaro_softkeyboard_EngineInterface_nativeImGetSplStart(JNIEnv *env, jclass clazz) {
    jint starts[MAX_INPUT + 2];
    starts[0] = seg_count;
    starts[1] = 0;
    for (int i = 0; i < seg_count; i++)
        starts[i + 2] = seg_end[i];
    jintArray array = (*env)->NewIntArray(env, seg_count + 2);
    (*env)->SetIntArrayRegion(env, array, 0, seg_count + 2, starts);
    return array;
}

JNIEXPORT jstring JNICALL Java_com_nordaro_softkeyboard_EngineInterface_nativeImGetPyStr(
        JNIEnv *env, jclass clazz, jboolean decoded) {
    return (*env)->NewStringUTF(env, input);
}

JNIEXPORT jint JNICALL Java_com_nordaro_softkeyboard_EngineInterface_nativeImGetPyStrLen(
        JNIEnv *env, jclass clazz, jboolean decoded) {
    return input_len;
}

JNIEXPORT jstring JNICALL Java_com_nordaro_softkeyboard_EngineInterface_nativeImGetChoice(
        JNIEnv *env, jclass clazz, jint choice_id) {
    if (choice_id < 0 || choice_id >= choice_count)
        return (*env)->NewStringUTF(env, "");
    return (*env)->NewStringUTF(env, choices[choice_id]->word);
}

/* Predictions: the words that begin with the last character of the committed text, less it. */
JNIEXPORT jint JNICALL Java_com_nordaro_softkeyboard_EngineInterface_nativeImGetPredictsNum(
        JNIEnv *env, jclass clazz, jstring fixed_str) {
    predict_count = 0;
    const char *fixed = (*env)->GetStringUTFChars(env, fixed_str, NULL);
    int len = strlen(fixed);
    int last = len;
    while (last > 0 && ((unsigned char) fixed[last - 1] & 0xC0) == 0x80)
        last--;
    if (last > 0)
        last--;
    int char_len = len - last;
    for (int i = 0; char_len > 0 && i < entry_count; i++) {
        const char *word = entries[i].word;
        if (entries[i].count < 2 || strncmp(word, fixed + last, char_len) != 0)
            continue;
        int seen = 0;
        for (int j = 0; j < predict_count && !seen; j++)
            seen = strcmp(predicts[j], word + char_len) == 0;
        if (!seen)
            predicts[predict_count++] = word + char_len;
    }
    (*env)->ReleaseStringUTFChars(env, fixed_str, fixed);
    return predict_count;
}

JNIEXPORT jstring JNICALL Java_com_nordaro_softkeyboard_EngineInterface_nativeImGetPredictItem(
        JNIEnv *env, jclass clazz, jint predict_no) {
    if (predict_no < 0 || predict_no >= predict_count)
        return (*env)->NewStringUTF(env, "");
    return (*env)->NewStringUTF(env, predicts[predict_no]);
}
