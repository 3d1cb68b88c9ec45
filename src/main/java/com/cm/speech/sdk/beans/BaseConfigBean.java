/*
 * Holds a configuration response as plain mutable objects: a top-level envelope with a return
 * code, message, toast text and timestamp, plus one ResultEntity that groups many independent
 * configuration blocks. Each block is a nested value class with getters and setters and no logic.
 * Blocks named for language pairs extend BaseCaseInfo and keep one path string, while the
 * parameter blocks carry string settings such as tts, url, key or secret, and in two places a
 * fastjson JSONObject. Every nested class is a non-static inner class, so building the tree
 * top-down needs an enclosing instance at each level, for example bean.new ResultEntity() followed
 * by result.new Kr_esEntity(). No method validates or copies values; each getter returns whatever
 * was last stored in its field, or null or 0 if nothing was.
 */
package com.cm.speech.sdk.beans;

import com.alibaba.fastjson.JSONObject;
import com.cm.speech.localservice.beans.BaseCaseInfo;

/**
 * Envelope of the response; its status fields and the nested result are independent, so setting
 * ret or msg never touches result and the reverse.
 */
public class BaseConfigBean {
    /**
     * Primitive int, so it reads 0 when setRet was never called; nothing here tells an unset code
     * from a real 0.
     */
    private int ret;
    private String msg;
    /**
     * Stored as a 32-bit int with no unit conversion; like ret it defaults to 0 when never set.
     */
    private int timestamp;
    /**
     * Null until setResult is called, so a caller walking getResult().getSdk() and similar chains
     * must check each level for null.
     */
    private ResultEntity result;
    private String toast;

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public ResultEntity getResult() {
        return result;
    }

    public String getToast() {
        return toast;
    }

    public int getTimestamp() {
        return timestamp;
    }


    /**
     * Non-static inner class, so an instance can only be created through an existing
     * BaseConfigBean (bean.new ResultEntity()); it holds an implicit reference to that bean. Each
     * of its fields is a separate slot that starts null, and the getters never create a missing
     * block on demand.
     */
    public class ResultEntity {
        /**
         * Blocks whose type names pair two language codes all extend BaseCaseInfo; the *_param
         * blocks and sdk do not and carry their own settings instead.
         */
        private Kr_esEntity kr_es;
        private Zh_krEntity zh_kr;
        private En_krEntity en_kr;
        private En_jpEntity en_jp;
        private SdkEntity sdk;
        private Zh_esEntity zh_es;
        private Kr_thEntity kr_th;
        private Ms_paramEntity ms_param;
        private Jicheng_paramEntity jicheng_param;
        private Jp_esEntity jp_es;
        private Zh_jpEntity zh_jp;
        private Th_esEntity th_es;
        private Jp_krEntity jp_kr;
        private Cm_paramEntity cm_param;
        private Jp_thEntity jp_th;
        private En_esEntity en_es;
        private En_zhEntity en_zh;
        /**
         * Typed as TestEntity, which holds its own nested Zh_jpEntity, a different class from the
         * zh_jp field above.
         */
        private TestEntity test;
        private Zh_thEntity zh_th;
        private Orion_paramEntity orion_param;
        private Es_paramEntity es_param;
        private Th_paramEntity th_param;
        private Jp_paramEntity jp_param;
        private Kr_paramEntity kr_param;
        private En_paramEntity en_param;
        private Zh_paramEntity zh_param;
        /**
         * Orion_words_paramEntity has the same member names as Orion_paramEntity but is a separate
         * class whose ovsTTS numbers are ints, so one cannot be assigned to the other.
         */
        private Orion_words_paramEntity orion_words_param;
        private En_word_paramEntity en_word_param;
        private Zh_word_paramEntity zh_word_param;

        public Zh_word_paramEntity getZh_word_param() {
            return zh_word_param;
        }

        public void setZh_word_param(Zh_word_paramEntity zh_word_param) {
            this.zh_word_param = zh_word_param;
        }

        public En_word_paramEntity getEn_word_param() {
            return en_word_param;
        }

        public void setEn_word_param(En_word_paramEntity en_word_param) {
            this.en_word_param = en_word_param;
        }

        public Orion_words_paramEntity getOrion_words_param() {
            return orion_words_param;
        }

        public void setOrion_words_param(Orion_words_paramEntity orion_words_param) {
            this.orion_words_param = orion_words_param;
        }

        public Zh_paramEntity getZh_param() {
            return zh_param;
        }

        public void setZh_param(Zh_paramEntity zh_param) {
            this.zh_param = zh_param;
        }

        public En_paramEntity getEn_param() {
            return en_param;
        }

        public void setEn_param(En_paramEntity en_param) {
            this.en_param = en_param;
        }

        /**
         * Writes the same jp_es field as setJp_esResultEntity below; whichever of the two runs
         * last decides what getJp_es returns.
         */
        public void setJp_es(Jp_esEntity jp_es) {
            this.jp_es = jp_es;
        }

        public Kr_paramEntity getKr_param() {
            return kr_param;
        }

        public void setKr_param(Kr_paramEntity kr_param) {
            this.kr_param = kr_param;
        }

        public Jp_paramEntity getJp_param() {
            return jp_param;
        }

        public void setJp_param(Jp_paramEntity jp_param) {
            this.jp_param = jp_param;
        }

        public Th_paramEntity getTh_param() {
            return th_param;
        }

        public void setTh_param(Th_paramEntity th_param) {
            this.th_param = th_param;
        }

        public Es_paramEntity getEs_param() {
            return es_param;
        }

        public void setEs_param(Es_paramEntity es_param) {
            this.es_param = es_param;
        }

        public void setOrion_param(Orion_paramEntity orion_param) {
            this.orion_param = orion_param;
        }


        public void setZh_th(Zh_thEntity zh_th) {
            this.zh_th = zh_th;
        }

        public void setTest(TestEntity test) {
            this.test = test;
        }

        public void setEn_zh(En_zhEntity en_zh) {
            this.en_zh = en_zh;
        }

        public void setEn_es(En_esEntity en_es) {
            this.en_es = en_es;
        }

        public void setJp_th(Jp_thEntity jp_th) {
            this.jp_th = jp_th;
        }


        public void setCm_param(Cm_paramEntity cm_param) {
            this.cm_param = cm_param;
        }

        public void setJp_kr(Jp_krEntity jp_kr) {
            this.jp_kr = jp_kr;
        }

        public void setTh_es(Th_esEntity th_es) {
            this.th_es = th_es;
        }

        /**
         * Second setter for jp_es; it does exactly what setJp_es does, so a value stored through
         * either name is read back through getJp_es.
         */
        public void setJp_esResultEntity(Jp_esEntity jp_es) {
            this.jp_es = jp_es;
        }

        public void setZh_jp(Zh_jpEntity zh_jp) {
            this.zh_jp = zh_jp;
        }

        public void setJicheng_param(Jicheng_paramEntity jicheng_param) {
            this.jicheng_param = jicheng_param;
        }

        public void setMs_param(Ms_paramEntity ms_param) {
            this.ms_param = ms_param;
        }

        public void setKr_th(Kr_thEntity kr_th) {
            this.kr_th = kr_th;
        }

        public void setZh_es(Zh_esEntity zh_es) {
            this.zh_es = zh_es;
        }

        public void setSdk(SdkEntity sdk) {
            this.sdk = sdk;
        }

        public void setEn_jp(En_jpEntity en_jp) {
            this.en_jp = en_jp;
        }

        public void setEn_kr(En_krEntity en_kr) {
            this.en_kr = en_kr;
        }

        public void setZh_kr(Zh_krEntity zh_kr) {
            this.zh_kr = zh_kr;
        }

        public void setKr_es(Kr_esEntity kr_es) {
            this.kr_es = kr_es;
        }

        /**
         * Like every getter in this class, returns the stored reference itself, so changes made to
         * the returned block show up in this ResultEntity as well.
         */
        public Orion_paramEntity getOrion_param() {
            return orion_param;
        }

        public Zh_thEntity getZh_th() {
            return zh_th;
        }

        public TestEntity getTest() {
            return test;
        }

        public En_zhEntity getEn_zh() {
            return en_zh;
        }

        public En_esEntity getEn_es() {
            return en_es;
        }

        public Jp_thEntity getJp_th() {
            return jp_th;
        }


        public Cm_paramEntity getCm_param() {
            return cm_param;
        }

        public Jp_krEntity getJp_kr() {
            return jp_kr;
        }

        public Th_esEntity getTh_es() {
            return th_es;
        }

        public Jp_esEntity getJp_es() {
            return jp_es;
        }

        public Zh_jpEntity getZh_jp() {
            return zh_jp;
        }

        public Jicheng_paramEntity getJicheng_param() {
            return jicheng_param;
        }

        public Ms_paramEntity getMs_param() {
            return ms_param;
        }

        public Kr_thEntity getKr_th() {
            return kr_th;
        }

        public Zh_esEntity getZh_es() {
            return zh_es;
        }

        public SdkEntity getSdk() {
            return sdk;
        }

        public En_jpEntity getEn_jp() {
            return en_jp;
        }

        public En_krEntity getEn_kr() {
            return en_kr;
        }

        public Zh_krEntity getZh_kr() {
            return zh_kr;
        }

        public Kr_esEntity getKr_es() {
            return kr_es;
        }

        /**
         * Both path accessors are overridden to use the field declared here, so a call through a
         * BaseCaseInfo-typed reference reads and writes this field by dynamic dispatch. Being an
         * inner class of ResultEntity, it is created with result.new Kr_esEntity().
         */
        public class Kr_esEntity extends BaseCaseInfo {
            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Same shape as Kr_esEntity: a BaseCaseInfo whose path lives in its own field and is null
         * until setPath is called.
         */
        public class Zh_krEntity extends BaseCaseInfo {

            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Another single-path block; a null path is stored as given because setPath performs no
         * check.
         */
        public class En_krEntity extends BaseCaseInfo {

            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Follows the same override pattern; the class adds no state beyond path, so two instances
         * differ only in that value.
         */
        public class En_jpEntity extends BaseCaseInfo {

            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Flat group of ten string settings with no nesting and no BaseCaseInfo parent; every
         * field is null until its setter runs and no default text is supplied here.
         */
        public class SdkEntity {
            /**
             * Field names keep the underscore style of the other keys in this file, and each
             * getter and setter pair is named after its field exactly.
             */
            private String static_user_info;
            private String sdk_tag;
            private String mt_error;
            private String tts_error;
            private String asr_error;
            private String http_error;
            private String static_qa;
            private String lan_error;
            private String static_policy;
            /**
             * Kept as a raw string; nothing here parses or checks it as a URL.
             */
            private String sdk_verify_url;

            public void setStatic_user_info(String static_user_info) {
                this.static_user_info = static_user_info;
            }

            public void setSdk_tag(String sdk_tag) {
                this.sdk_tag = sdk_tag;
            }

            public void setMt_error(String mt_error) {
                this.mt_error = mt_error;
            }

            public void setTts_error(String tts_error) {
                this.tts_error = tts_error;
            }

            public void setAsr_error(String asr_error) {
                this.asr_error = asr_error;
            }

            public void setHttp_error(String http_error) {
                this.http_error = http_error;
            }

            public void setStatic_qa(String static_qa) {
                this.static_qa = static_qa;
            }

            public void setLan_error(String lan_error) {
                this.lan_error = lan_error;
            }

            public void setStatic_policy(String static_policy) {
                this.static_policy = static_policy;
            }

            public void setSdk_verify_url(String sdk_verify_url) {
                this.sdk_verify_url = sdk_verify_url;
            }

            public String getStatic_user_info() {
                return static_user_info;
            }

            public String getSdk_tag() {
                return sdk_tag;
            }

            public String getMt_error() {
                return mt_error;
            }

            public String getTts_error() {
                return tts_error;
            }

            public String getAsr_error() {
                return asr_error;
            }

            public String getHttp_error() {
                return http_error;
            }

            public String getStatic_qa() {
                return static_qa;
            }

            public String getLan_error() {
                return lan_error;
            }

            public String getStatic_policy() {
                return static_policy;
            }

            public String getSdk_verify_url() {
                return sdk_verify_url;
            }
        }

        /**
         * Path-only block like the other language-pair classes; it is a distinct type, so it
         * cannot stand in for Kr_thEntity or any sibling even though the shapes match.
         */
        public class Zh_esEntity extends BaseCaseInfo {
            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Same override pattern; its path is independent of every other block's path.
         */
        public class Kr_thEntity extends BaseCaseInfo {

            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Holds a ttsType at this level and another ttsType inside each of the two nested entries;
         * these are three separate fields, so setting one changes neither of the others.
         */
        public class Ms_paramEntity {


            private String ttsType;
            /**
             * Null until setDefaultTts runs; both nested entries must be created through an
             * existing Ms_paramEntity, e.g. ms.new DefaultTtsEntity().
             */
            private DefaultTtsEntity defaultTts;
            private JpTtsEntity jpTts;

            public String getTtsType() {
                return ttsType;
            }

            public void setTtsType(String ttsType) {
                this.ttsType = ttsType;
            }

            public DefaultTtsEntity getDefaultTts() {
                return defaultTts;
            }

            public void setDefaultTts(DefaultTtsEntity defaultTts) {
                this.defaultTts = defaultTts;
            }

            public JpTtsEntity getJpTts() {
                return jpTts;
            }

            public void setJpTts(JpTtsEntity jpTts) {
                this.jpTts = jpTts;
            }

            /**
             * Has the same four fields as JpTtsEntity, but the two classes share no supertype
             * other than Object, so values must be copied field by field between them.
             */
            public class DefaultTtsEntity {
                private String url;
                private String key;
                private String tokenUrl;
                private String ttsType;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getKey() {
                    return key;
                }

                public void setKey(String key) {
                    this.key = key;
                }

                public String getTokenUrl() {
                    return tokenUrl;
                }

                public void setTokenUrl(String tokenUrl) {
                    this.tokenUrl = tokenUrl;
                }

                public String getTtsType() {
                    return ttsType;
                }

                public void setTtsType(String ttsType) {
                    this.ttsType = ttsType;
                }

                /**
                 * Concatenates all four fields, key included, in the form
                 * DefaultTtsEntity{url='…', key='…', …}; a null field prints as the text null, so
                 * url unset gives url='null'.
                 */
                @Override
                public String toString() {
                    return "DefaultTtsEntity{" +
                            "url='" + url + '\'' +
                            ", key='" + key + '\'' +
                            ", tokenUrl='" + tokenUrl + '\'' +
                            ", ttsType='" + ttsType + '\'' +
                            '}';
                }
            }

            /**
             * Same layout and toString format as DefaultTtsEntity, differing only in the class
             * name printed at the start.
             */
            public class JpTtsEntity {
                private String url;
                private String key;
                private String tokenUrl;
                private String ttsType;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getKey() {
                    return key;
                }

                public void setKey(String key) {
                    this.key = key;
                }

                public String getTokenUrl() {
                    return tokenUrl;
                }

                public void setTokenUrl(String tokenUrl) {
                    this.tokenUrl = tokenUrl;
                }

                public String getTtsType() {
                    return ttsType;
                }

                public void setTtsType(String ttsType) {
                    this.ttsType = ttsType;
                }

                /**
                 * Like the default entry's toString, this writes the key value into the returned
                 * text, so any log of this object contains it.
                 */
                @Override
                public String toString() {
                    return "JpTtsEntity{" +
                            "url='" + url + '\'' +
                            ", key='" + key + '\'' +
                            ", tokenUrl='" + tokenUrl + '\'' +
                            ", ttsType='" + ttsType + '\'' +
                            '}';
                }
            }
        }

        /**
         * Single nested mt block; getMt returns null until setMt is called.
         */
        public class Jicheng_paramEntity {
            private MtEntity mt;

            public void setMt(MtEntity mt) {
                this.mt = mt;
            }

            public MtEntity getMt() {
                return mt;
            }

            public class MtEntity {
                /**
                 * The field name starts with a capital K while its accessors are getKey and
                 * setKey; code that finds properties through the accessors sees the name key.
                 */
                private String Key;

                public void setKey(String Key) {
                    this.Key = Key;
                }

                public String getKey() {
                    return Key;
                }
            }
        }

        /**
         * Separate from TestEntity.Zh_jpEntity even though the simple names match; this is the
         * type of ResultEntity's zh_jp field.
         */
        public class Zh_jpEntity extends BaseCaseInfo {

            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Path-only block stored in ResultEntity.jp_es, the field reached by both setJp_es and
         * setJp_esResultEntity.
         */
        public class Jp_esEntity extends BaseCaseInfo {

            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Keeps its path in its own field, like every language-pair block here.
         */
        public class Th_esEntity extends BaseCaseInfo {

            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Same pattern; setPath overwrites any previous path with no merge.
         */
        public class Jp_krEntity extends BaseCaseInfo {

            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Holds one tts string; the Th, Jp, Kr, En, En_word, Zh_word and Zh parameter classes
         * below have this exact shape but are distinct types.
         */
        public class Es_paramEntity {
            private String tts;

            public void setTts(String tts) {
                this.tts = tts;
            }

            public String getTts() {
                return tts;
            }
        }

        /**
         * One tts string, null until set.
         */
        public class Th_paramEntity {
            private String tts;

            public void setTts(String tts) {
                this.tts = tts;
            }

            public String getTts() {
                return tts;
            }
        }

        /**
         * Same single tts setting, independent of the other language parameter blocks.
         */
        public class Jp_paramEntity {
            private String tts;

            public void setTts(String tts) {
                this.tts = tts;
            }

            public String getTts() {
                return tts;
            }
        }

        /**
         * Another one-field block; reading tts before setTts returns null.
         */
        public class Kr_paramEntity {
            private String tts;

            public void setTts(String tts) {
                this.tts = tts;
            }

            public String getTts() {
                return tts;
            }
        }

        /**
         * Single tts string, kept separate from En_word_paramEntity's tts.
         */
        public class En_paramEntity {
            private String tts;

            public void setTts(String tts) {
                this.tts = tts;
            }

            public String getTts() {
                return tts;
            }
        }

        /**
         * One tts string; a separate class from En_paramEntity, so the two values are stored and
         * read independently.
         */
        public class En_word_paramEntity {
            private String tts;

            public void setTts(String tts) {
                this.tts = tts;
            }

            public String getTts() {
                return tts;
            }
        }

        /**
         * Same shape as Zh_paramEntity but a distinct type stored in zh_word_param.
         */
        public class Zh_word_paramEntity {
            private String tts;

            public void setTts(String tts) {
                this.tts = tts;
            }

            public String getTts() {
                return tts;
            }
        }

        /**
         * One tts string for the zh_param slot.
         */
        public class Zh_paramEntity {
            private String tts;

            public void setTts(String tts) {
                this.tts = tts;
            }

            public String getTts() {
                return tts;
            }
        }

        /**
         * Wraps a single gateway block, null until setGateway is called.
         */
        public class Cm_paramEntity {
            private GatewayEntity gateway;

            public void setGateway(GatewayEntity gateway) {
                this.gateway = gateway;
            }

            public GatewayEntity getGateway() {
                return gateway;
            }

            /**
             * Declares no members, so an instance carries no values; any data meant for this block
             * is not kept anywhere in the object.
             */
            public class GatewayEntity {

            }
        }

        /**
         * Path-only block; the override keeps path in this subclass's own field.
         */
        public class Jp_thEntity extends BaseCaseInfo {
            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Same override pattern as the other pair blocks; nothing validates the path value.
         */
        public class En_esEntity extends BaseCaseInfo {
            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Path-only block; a distinct type from Zh_jpEntity and the others despite the identical
         * body.
         */
        public class En_zhEntity extends BaseCaseInfo {
            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Groups a nested zh_jp block that uses the class declared inside this one, not
         * ResultEntity's Zh_jpEntity.
         */
        public class TestEntity {

            /**
             * Inside TestEntity the name Zh_jpEntity refers to the member class declared below,
             * which shadows ResultEntity's class of the same name, so this field cannot hold a
             * ResultEntity.Zh_jpEntity.
             */
            private Zh_jpEntity zh_jp;

            public void setZh_jp(Zh_jpEntity zh_jp) {
                this.zh_jp = zh_jp;
            }

            public Zh_jpEntity getZh_jp() {
                return zh_jp;
            }

            /**
             * Overrides both path accessors, so setPath and getPath use this class's path field.
             */
            public class Zh_jpEntity extends BaseCaseInfo{
                private String path;

                @Override
                public void setPath(String path) {
                    this.path = path;
                }

                @Override
                public String getPath() {
                    return path;
                }
            }
        }

        /**
         * Overrides both path accessors, so setPath and getPath use this class's path field.
         */
        public class Zh_thEntity extends BaseCaseInfo {
            private String path;

            @Override
            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }
        }

        /**
         * Combines a typed tts block, a typed wss block and sdk_tts, which is a
         * com.alibaba.fastjson JSONObject, not org.json; its contents are free-form keys with no
         * fixed fields.
         */
        public class Orion_words_paramEntity {
            private TtsEntity tts;
            private WssEntity wss;
            /**
             * Null until setSdk_tts; the getter returns the same JSONObject, so edits through it
             * change this block.
             */
            private JSONObject sdk_tts;

            public JSONObject getSdk_tts() {
                return sdk_tts;
            }

            public void setSdk_tts(JSONObject sdk_tts) {
                this.sdk_tts = sdk_tts;
            }

            public void setTts(TtsEntity tts) {
                this.tts = tts;
            }

            public void setWss(WssEntity wss) {
                this.wss = wss;
            }

            public TtsEntity getTts() {
                return tts;
            }

            public WssEntity getWss() {
                return wss;
            }

            /**
             * Nine settings where ovsTTSEper and ovsTTSPer are ints and the rest are strings; the
             * int fields read 0 when never set, so an unset value looks the same as 0.
             */
            public class TtsEntity {
                private String tokenUrl;
                private String clientId;
                /**
                 * Unlike the String field of the same name in Orion_paramEntity.TtsEntity, this is
                 * an int, so copying between the two needs a conversion such as Integer.parseInt
                 * or String.valueOf.
                 */
                private int ovsTTSEper;
                private int ovsTTSPer;
                private String ovsTTSPdt;
                private String ovsTTSAue;
                private String secret;
                private String url;
                private String ttsType;

                public void setOvsTTSEper(int ovsTTSEper) {
                    this.ovsTTSEper = ovsTTSEper;
                }

                public void setTokenUrl(String tokenUrl) {
                    this.tokenUrl = tokenUrl;
                }

                public void setClientId(String clientId) {
                    this.clientId = clientId;
                }

                public void setOvsTTSPer(int ovsTTSPer) {
                    this.ovsTTSPer = ovsTTSPer;
                }

                public void setOvsTTSPdt(String ovsTTSPdt) {
                    this.ovsTTSPdt = ovsTTSPdt;
                }

                public void setOvsTTSAue(String ovsTTSAue) {
                    this.ovsTTSAue = ovsTTSAue;
                }

                public void setSecret(String secret) {
                    this.secret = secret;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public int getOvsTTSEper() {
                    return ovsTTSEper;
                }

                public String getTokenUrl() {
                    return tokenUrl;
                }

                public String getClientId() {
                    return clientId;
                }

                public int getOvsTTSPer() {
                    return ovsTTSPer;
                }

                public String getOvsTTSPdt() {
                    return ovsTTSPdt;
                }

                public String getOvsTTSAue() {
                    return ovsTTSAue;
                }

                public String getSecret() {
                    return secret;
                }

                public String getUrl() {
                    return url;
                }
                public String getTtsType() {
                    return ttsType;
                }

                public void setTtsType(String ttsType) {
                    this.ttsType = ttsType;
                }
            }

            /**
             * Four string settings; identical in shape to Orion_paramEntity.WssEntity but a
             * separate type, so neither can be assigned to the other's field.
             */
            public class WssEntity {
                private String clientId;
                private String pid;
                private String secret;
                private String url;

                public void setClientId(String clientId) {
                    this.clientId = clientId;
                }

                public void setPid(String pid) {
                    this.pid = pid;
                }

                public void setSecret(String secret) {
                    this.secret = secret;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getClientId() {
                    return clientId;
                }

                public String getPid() {
                    return pid;
                }

                public String getSecret() {
                    return secret;
                }

                public String getUrl() {
                    return url;
                }
            }
        }

        /**
         * Same member names as Orion_words_paramEntity; its sdk_tts is likewise a fastjson
         * JSONObject stored and returned by reference.
         */
        public class Orion_paramEntity {
            private TtsEntity tts;
            private WssEntity wss;
            private JSONObject sdk_tts;

            public void setTts(TtsEntity tts) {
                this.tts = tts;
            }

            public void setWss(WssEntity wss) {
                this.wss = wss;
            }

            public TtsEntity getTts() {
                return tts;
            }

            public WssEntity getWss() {
                return wss;
            }

            public JSONObject getSdk_tts() {
                return sdk_tts;
            }

            public void setSdk_tts(JSONObject sdk_tts) {
                this.sdk_tts = sdk_tts;
            }

            /**
             * Every field here, the ovsTTS values included, is a String, so unset values read null
             * rather than 0 and any numeric text is kept unparsed.
             */
            public class TtsEntity {
                private String ovsTTSPer;
                private String tokenUrl;
                private String clientId;
                private String ovsTTSEper;
                private String ovsTTSPdt;
                private String ovsTTSAue;
                private String secret;
                private String url;
                private String ttsType;

                public String getOvsTTSPer() {
                    return ovsTTSPer;
                }

                public void setOvsTTSPer(String ovsTTSPer) {
                    this.ovsTTSPer = ovsTTSPer;
                }

                public String getOvsTTSEper() {
                    return ovsTTSEper;
                }

                public void setOvsTTSEper(String ovsTTSEper) {
                    this.ovsTTSEper = ovsTTSEper;
                }

                public String getOvsTTSAue() {
                    return ovsTTSAue;
                }

                public void setOvsTTSAue(String ovsTTSAue) {
                    this.ovsTTSAue = ovsTTSAue;
                }

                public String getOvsTTSPdt() {
                    return ovsTTSPdt;
                }

                public void setOvsTTSPdt(String ovsTTSPdt) {
                    this.ovsTTSPdt = ovsTTSPdt;
                }

                public String getClientId() {
                    return clientId;
                }

                public void setClientId(String clientId) {
                    this.clientId = clientId;
                }

                public String getSecret() {
                    return secret;
                }

                public void setSecret(String secret) {
                    this.secret = secret;
                }

                public String getTtsType() {
                    return ttsType;
                }

                public void setTtsType(String ttsType) {
                    this.ttsType = ttsType;
                }

                public void setTokenUrl(String tokenUrl) {
                    this.tokenUrl = tokenUrl;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getTokenUrl() {
                    return tokenUrl;
                }

                public String getUrl() {
                    return url;
                }
            }

            /**
             * Holds clientId, pid, secret and url as plain strings, each null until its setter
             * runs.
             */
            public class WssEntity {
                private String clientId;
                private String pid;
                private String secret;
                private String url;

                public void setClientId(String clientId) {
                    this.clientId = clientId;
                }

                public void setPid(String pid) {
                    this.pid = pid;
                }

                public void setSecret(String secret) {
                    this.secret = secret;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getClientId() {
                    return clientId;
                }

                public String getPid() {
                    return pid;
                }

                public String getSecret() {
                    return secret;
                }

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
