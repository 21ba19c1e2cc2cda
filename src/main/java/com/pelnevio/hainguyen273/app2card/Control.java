/*
 * Describes one UI request as a serializable object: its numeric type picks the screen that
 * handles it, xml keeps the text it was built from, and id names it inside a ControlCollection.
 * Static helpers unescape a received control's String fields, test whether text has the outer
 * shape of a func element, and give a starter XML template or an echo snippet for each type. The
 * control activities call formatStrings on the control they receive before reading any of its
 * text.
 */
package com.pelnevio.hainguyen273.app2card;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Control implements Serializable {
    /**
     * Used only as keys for getXMLTemplate, which maps them to progress templates with fixed
     * indeterminable values; createControlActivityIntent has no case for them.
     */
    public static final int EXTRA_TYPE_PROGRESS_BAR = 99;
    public static final int EXTRA_TYPE_PROGRESS_DIALOG = 100;

    public static final int TYPE_DIALOG = 1;
    public static final int TYPE_INPUT = 2;
    public static final int TYPE_FILE = 3;
    public static final int TYPE_TOAST = 4;
    public static final int TYPE_LIST = 5;
    public static final int TYPE_APP = 6;
    public static final int TYPE_PROGRESS = 7;
    public static final int TYPE_MESSAGE = 8;
    public static final int TYPE_NONE = 0;
    
    public static final String XML_CONTROL_START = "<func name=";
    public static final String XML_CONTROL_END = "</func>";
    public static final String XML_CONTROL_TEMPLATE = "^" + XML_CONTROL_START + ".*>.*" + XML_CONTROL_END + "$";

    private static final long serialVersionUID = 9144689743537015162L;

    /**
     * Key for ControlCollection lookups and duplicate checks; it starts empty rather than null.
     */
    String id = "";
    String xml;
    int type;

    public Control(String xml, int type) {
        this.xml = xml;
        this.type = type;
    }

    /**
     * Unescapes, in place, each String field declared directly on the runtime class of inObject,
     * except fields named id or xml. Inherited fields are not visited because getDeclaredFields is
     * used. Returns null when that class declares no fields, and throws ClassCastException if the
     * object is not a Control.
     */
    public static Control formatStrings(Object inObject) {
        Class<?> classConfig = inObject.getClass();
        Field[] fields = classConfig.getDeclaredFields();
        if (fields == null || !(fields.length > 0))
            return null;
        
        for (Field field : fields) {
            int modifier = field.getModifiers();
            if (!(modifier != (Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL) || modifier != (Modifier.STATIC | Modifier.FINAL) || modifier != Modifier.STATIC)
                    || field.getName().equals("id")
                    || field.getName().equals("xml")
            		|| !field.getType().equals(String.class)          
                    )
                continue;
            String value;
            try {
                // A null field makes toString throw; the catch prints it and the loop moves on,
                // leaving that field null. A write to a final field fails the same way.
                value = field.get(inObject).toString();
                // Each replace runs once over the whole string, so only one level is decoded:
                // "&amp;lt;" holds no &lt; when that step runs, then &amp; turns it into "&lt;",
                // which stays. The two-character sequence backslash-n becomes a real newline.
                value = value.replace("\\n", "\n").replace("\\t", "\t").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").replace("&quot;", "\"").replace("\\\"", "\"").replace("&apos;", "'").replace("\\'", "'");
                field.set(inObject, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (Control) inObject;
    }

    public static boolean checkXMLString(String xmlString) {
        // DOTALL lets .* cross the newlines that templates contain, and matches() needs the whole
        // string to fit: "<func name='x'></func>" passes, text with anything after the closing tag
        // fails.
        Pattern pattern = Pattern.compile(XML_CONTROL_TEMPLATE, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(xmlString);
        return matcher.matches();
    }

    /**
     * Alternatives in the placeholders are separated by |; any type without a case, including
     * TYPE_NONE, yields an empty string.
     */
    public static String getXMLTemplate(int controlType) {
        String out = "";
        switch (controlType) {
            case TYPE_DIALOG:
                out = "<func name='dialog' \n\ttitle='Your title' \n\ttext='Your message' \n\tcancelable='true'\ticon=''>\n\t<buttons>\n\t\t<button name='button1' value='0'>\n\t\t</button>\n\t\t<button name='button2' value='1'>\n\t\t</button>\n\t\t<button name='button3' value='2'>\n\t\t</button>\n\t</buttons>\n</func>";
                break;
            case TYPE_INPUT:
                out = "<func name='input' \n\ttitle='Your title' \n\tdata-type='text|password|email|number|phone' \n\tdefault-value='' \n\tbutton-ok='  Ok  ' \n\tbutton-cancel='Cancel'>\n</func>";
                break;
            case TYPE_FILE:
                out = "<func name='filechoser' \n\ttitle='Your title' \n\tstart-dir='/sdcard' \n\tmode='single|multi' \n\treturn-type='file|directory|both' \n\tfilter='*'>\n</func>";
                break;
            case TYPE_TOAST:
                out = "<func name='toastmsg' \n\tmessage='Your message' \n\ttime='long|short|a integer value you want'>\n</func>";
                break;
            case TYPE_LIST:
                out = "<func name='listbox' \n\ttitle='Your title' \n\tmode='single|multi'>\n\t<items>\n\t\t<item name='item1' value='0'>\n\t\t</item>\n\t\t<item name='item2' value='1'>\n\t\t</item>\n\t</items>\n</func>";
                break;
            case TYPE_APP:
                out = "<func name='appbrowser' title='Your title' filter='all|user|system' returnType='fullPath|packageName|label|version|all'></func>";
                break;
            case TYPE_PROGRESS:
                out = "<func name='progress' id='an unique ID' action='create|update|dismiss' \n\ttitle='Your title' message='Your message' \n\tmax='100' progress='0' \n\tindeterminable='true|false'>\n</func>";
                break;
            case TYPE_MESSAGE:
                out = "<func name='message' title='Your title' \n\tmessage='Your message' \n\tbuttonText='Ok' icon=''>\n</func>";
                break;
            case EXTRA_TYPE_PROGRESS_BAR:
                out = "<func name='progress' id='an unique ID' action='create|update|dismiss' \n\ttitle='Your title' message='Your message' \n\tmax='100' progress='0' \n\tindeterminable='false'>\n</func>";
                break;
            case EXTRA_TYPE_PROGRESS_DIALOG:
                out = "<func name='progress' id='an unique ID' action='create|update|dismiss' \n\ttitle='Your title' message='Your message' \n\tindeterminable='true' cancelable='true|false'>\n</func>";
                break;
        }
        return out;
    }

    /**
     * For TYPE_MESSAGE the result is a newline, echo and a double quote, the template, a closing
     * double quote and a newline. Templates use only single quotes, so the outer double quotes
     * stay balanced; an unknown type gives an empty echo.
     */
    public static String getCodeSnipet(int controlType) {
        String snip = getXMLTemplate(controlType);
        String out = "\n"
        		+ "echo \""
                + snip + "\"\n";
        return out;
    }
}
