package com.cm.speech.asr;

import android.content.Context;

import com.cm.speech.ashmem.log.CLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Args {
    private static final String TAG = "Args";

    private final Context mContext;

    private final ArrayList<ArgDef> mSupportedArgs;     //用来保存建立的arg列表

    /**
     * Holds the same ArgDef objects as mSupportedArgs, indexed by full name; parse looks keys up
     * here, so an unknown key is skipped.
     */
    private final HashMap<String, ArgDef> mUsingArgs;

    public Args(Context context, String defaultXml) {
        this.mContext = context;
        this.mSupportedArgs = loadSupportedArgs(defaultXml);
        this.mUsingArgs = new HashMap<>();
        for (ArgDef argDef : this.mSupportedArgs) {
            this.mUsingArgs.put(argDef.getFullName(), argDef);
        }
    }

    // The argument is ignored; the bundled definition is always parsed.
    private ArrayList<ArgDef> loadSupportedArgs(String defaultXml) {
        try {
            return loadSupportedArgs(new ByteArrayInputStream(ASRConfig.DEFAULT_CONFIG_XML.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            CLog.u("exception", e.getMessage());
            throw new IllegalArgumentException("can't init arg def list", e);
        }
    }

    private ArrayList<ArgDef> loadSupportedArgs(InputStream inputStream) throws Exception {
        ArrayList<ArgDef> arrayList = new ArrayList<>();
        NodeList elementsByTagName = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement().getElementsByTagName("group");      //分组，根据组名
        for (int i = 0; i < elementsByTagName.getLength(); i++) {
            Element item = (Element) elementsByTagName.item(i);
            String attribute = item.getAttribute("name");
            NodeList childNodes = item.getChildNodes();
            for (int i2 = 0; i2 < childNodes.getLength(); i2++) {
                Node item2 = childNodes.item(i2);
                // Node type 1 is an element node, so whitespace text and XML comments between
                // definitions are skipped.
                if (item2.getNodeType() == 1) {
                    Element element = (Element) item2;
                    ArgDef argDef = new ArgDef(element.getTagName(), attribute, element.getAttribute("name"), element.getAttribute("required"));
                    NodeList elementsByTagName2 = element.getElementsByTagName("default");
                    if (elementsByTagName2.getLength() > 0) {
                        String nodeValue = elementsByTagName2.item(0).getFirstChild().getNodeValue();   //获取default标签的值
                        // An empty default text is not stored, so the argument stays without a
                        // value.
                        if (nodeValue.length() > 0) {
                            argDef.setValue("default", tryFillValue(nodeValue));
                        }
                    }
                    arrayList.add(argDef);  //加入列表
                }
            }
        }
        return arrayList;
    }

    /**
     * getValue throws for a required argument without a value, and for an int whose latest text is
     * not a number, so create fails as a whole rather than returning a partial map.
     */
    public final Map<String, Object> create() {
        Map<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<String, ArgDef> entry : this.mUsingArgs.entrySet()) {
            hashMap.put(entry.getKey(), ((ArgDef) entry.getValue()).getValue());
        }
        return Collections.unmodifiableMap(hashMap);
    }

    public final Args parse(String source, String config) {
        // The key is the shortest run of non-spaces before one or more spaces or equals signs, and
        // the value is the next run of non-spaces. Example: "--audio.sample=8000 --basic.timeout
        // 5000" sets audio.sample to 8000 and basic.timeout to 5000.
        Matcher matcher = Pattern.compile("--(\\S+?)[\\s==]+?(\\S+)").matcher(config);
        while (matcher.find()) {
            String trim = matcher.group(1).trim();
            String trim2 = matcher.group(2).trim();
            ArgDef argDef = (ArgDef) this.mUsingArgs.get(trim);
            if (argDef != null) {
                // The source string only labels the entry; the value appended last is the one
                // getValue returns.
                argDef.setValue(source, tryFillValue(trim2));
            }
        }
        return this;
    }

    @Override
    public final String toString() {
        // Writes each argument that has a value in the --key value form that parse accepts, in
        // HashMap order; like create, it throws when a required argument is empty.
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : this.mUsingArgs.keySet()) {
            ArgDef argDef = (ArgDef) this.mUsingArgs.get(str);
            if (argDef.getValue() != null) {
                stringBuilder.append("--" + str + " " + argDef.getValue() + " ");
            }
        }
        return stringBuilder.toString();
    }

    private String tryFillValue(String value) {
        // Only strings that start with & and contain () are treated as method references; a null
        // value falls through and is returned as null.
        if (!(value instanceof String) || !value.startsWith("&") || !value.contains("()")) {
            if (!(value instanceof String)) {
                return value;
            }
            if (!value.startsWith("armeabi://")) {
                return value;
            }
            return mContext.getApplicationInfo().nativeLibraryDir + "/" + value.replaceFirst("armeabi://", "");
        }
        try {
            // The greedy first group backtracks to the last . or # before the parenthesis:
            // &com.cm.speech.android.CFun.devid() gives class com.cm.speech.android.CFun and
            // method devid.
            Matcher matcher = Pattern.compile("^&(.*)[#.](.*?)\\(").matcher(value);
            if (matcher.find()) {
                String group = matcher.group(1);
                String group2 = matcher.group(2);
                Method method = null;
                Method method2 = null;
                try {
                    method2 = Class.forName(group).getMethod(group2, new Class[]{Context.class});
                } catch (NoSuchMethodException e) {
                }
                try {
                    method = Class.forName(group).getMethod(group2, new Class[0]);
                } catch (NoSuchMethodException e2) {
                }
                // A static method taking a Context is preferred over a no-arg one
                if (method2 != null) {
                    // A null target works only for static methods; String.valueOf turns a null
                    // result into "null", which getValue treats as no value for int and boolean.
                    return String.valueOf(method2.invoke(null, new Object[]{this.mContext}));
                }
                if (method != null) {
                    return String.valueOf(method.invoke(null, new Object[0]));
                }
                throw new Exception("method not found, " + value);
            }
            throw new Exception("method not found, " + value);
        } catch (Exception e3) {
            CLog.u("exception", e3.getMessage());
            throw new IllegalArgumentException(value + " invoke failed", e3);
        }
    }

    /**
     * One argument definition; type is the XML tag name, and Boolean.parseBoolean makes a missing
     * required attribute mean not required.
     */
    public static class ArgDef {
        /**
         * Holds source and value entries alternately, oldest first; nothing removes them, so the
         * list grows with each setValue.
         */
        private final LinkedList<String> values = new LinkedList<>();
        private String type;
        private String group;
        private String name;
        private boolean required;

        public ArgDef(String type, String group, String name, String required) {
            this.type = type;
            this.group = group.trim();
            this.name = name.trim();
            this.required = Boolean.parseBoolean(required);
        }

        public String getFullName() {
            return this.group + "." + this.name;
        }

        public void setValue(String source, String value) {
            this.values.offer(source); //add元素到末尾
            this.values.offer(value);
        }

        public Object getValue() {
            CharSequence value = null;
            if (this.values.size() > 0) {
                value = (CharSequence) this.values.getLast(); //最后add进的元素一般会有效
            }
            // Example: audio.sample with default 16000, after parse("user", "--audio.sample
            // 8000"), holds [default, 16000, user, 8000] and returns Integer 8000. An optional
            // argument with no value returns null for any type.
            if (value == null && this.required) {
                throw new IllegalArgumentException(getFullName() + " must be required");
            } else if ("string".equals(this.type)) {
                return value;
            } else {
                if ("int".equals(this.type)) {
                    // Empty text and the text null, in any case, both mean no value here.
                    if (value == null || "".equals(String.valueOf(value)) || "null".equalsIgnoreCase(String.valueOf(value))) {
                        return null;
                    }
                    return Integer.valueOf(Integer.parseInt(String.valueOf(value)));
                } else if ("boolean".equals(this.type)) {
                    if (value == null || "".equals(String.valueOf(value)) || "null".equalsIgnoreCase(String.valueOf(value))) {
                        return null;
                    }
                    // parseBoolean yields true only for the text true in any case; any other text
                    // becomes false.
                    return Boolean.valueOf(Boolean.parseBoolean(String.valueOf(value)));
                } else {
                    throw new IllegalArgumentException("no support type，" + this.type);
                }
            }
        }
    }
}
