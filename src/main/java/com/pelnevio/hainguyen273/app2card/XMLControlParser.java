/*
 * Turns a small XML script describing one UI control into a Control object. The constructor swaps
 * single quotes for double quotes and keeps the script. getControl then runs two SAX passes over
 * it: the first reads the name attribute of the func element into a type code, and the second uses
 * the one handler that matches that code. Each handler builds its control on the func start tag,
 * fills its fields from attributes with defaults for missing ones, and may collect nested child
 * elements into lists. The handlers share only the script string, which every control also
 * receives in its constructor.
 */
package com.pelnevio.hainguyen273.app2card;

import android.os.Environment;
import android.text.InputType;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLControlParser
{
	/**
	 * Script with every single quote already turned into a double quote; both parsing passes read
	 * it, and each built control is constructed with it.
	 */
	private String _xml;
	
	public XMLControlParser (String xml) throws WrongSyntaxScriptException
	{
		// Every apostrophe becomes a double quote, so a value written as title='Hi' reaches the
		// parser as title="Hi".
		_xml = xml.replace("'", "\"");
	}
	
	/**
	 * Parses the script twice: once to read the control type from the "func" name, then again with
	 * the handler for that type. Any exception in the first pass leaves the type at TYPE_NONE, and
	 * the result is then null.
	 */
	public Control getControl ()
	{
		int type = Control.TYPE_NONE;
		try
		{
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(_xml));
			SAXParserFactory saxF = SAXParserFactory.newInstance();
			// the handlers match elements by local name, which only a namespace-aware parser gives
			saxF.setNamespaceAware(true);
			SAXParser p = saxF.newSAXParser();
	        XMLReader reader = p.getXMLReader();
	        // external entities are never loaded
	        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			// This pass only decides which handler the second pass uses; it builds no control.
			XMLControlHandler controlHandler = new XMLControlHandler (_xml);
			reader.setContentHandler(controlHandler);
			reader.parse(is);
			// Reached only if the parse finishes; when several func elements appear, the code from
			// the last one is kept.
			type = controlHandler.getControlType();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Called after the catch so that the type found, or TYPE_NONE, picks the handler for a
		// full second parse of the same string.
		return getControl (_xml, type);
	}
	/***************
	 * Get the right type of control depend on its type
	 */
	private Control getControl (String xml, int type)
	{
		try
		{
			// The second pass opens its own StringReader because the first pass has already read
			// the earlier one to its end.
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			SAXParserFactory saxF = SAXParserFactory.newInstance();
			// the handlers match elements by local name, which only a namespace-aware parser gives
			saxF.setNamespaceAware(true);
			SAXParser p = saxF.newSAXParser();
	        XMLReader reader = p.getXMLReader();
	        // external entities are never loaded
	        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
	        // A type code with no case here falls through to the null return below.
	        switch (type)
	        {
	        	case Control.TYPE_DIALOG:
	        		XMLDialogBoxHandler dialogHandler = new XMLDialogBoxHandler (xml);
					reader.setContentHandler(dialogHandler);
					reader.parse(is);
					return dialogHandler.getDialogBox();
	        	case Control.TYPE_INPUT:
	        		XMLInputBoxHandler inputHandler = new XMLInputBoxHandler (xml);
					reader.setContentHandler(inputHandler);
					reader.parse(is);
					return inputHandler.getInputBox();
	        	case Control.TYPE_FILE:
	        		XMLFileChoserHandler fileHandler = new XMLFileChoserHandler (xml);
					reader.setContentHandler(fileHandler);
					reader.parse(is);
					return fileHandler.getFileChoser();
	        	case Control.TYPE_TOAST:
	        		XMLToastMessageHandler toastHandler = new XMLToastMessageHandler (xml);
					reader.setContentHandler(toastHandler);
					reader.parse(is);
					return toastHandler.getToastMessage();
	        	case Control.TYPE_LIST:
	        		XMLListBoxHandler listHandler = new XMLListBoxHandler (xml);
					reader.setContentHandler(listHandler);
					reader.parse(is);
					return listHandler.getListBox();
	        	case Control.TYPE_APP:
	        		XMLAppBrowserHandler appHandler = new XMLAppBrowserHandler (xml);
					reader.setContentHandler(appHandler);
					reader.parse(is);
					return appHandler.getAppBrowser();
	        	case Control.TYPE_PROGRESS:
	        		XMLProgressBarHandler progressHandler = new XMLProgressBarHandler (xml);
					reader.setContentHandler(progressHandler);
					reader.parse(is);
					return progressHandler.getProgressBar();
	        	case Control.TYPE_MESSAGE:
	        		XMLMessageHandler msgHandler = new XMLMessageHandler (xml);
					reader.setContentHandler(msgHandler);
					reader.parse(is);
					return msgHandler.getMessage();
	        }
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();			
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();			
		}
		return null;
	}
	/************************
	 * Parser to get the type of control
	 */
	private class XMLControlHandler extends DefaultHandler
	{
		/**
		 * Stays at 0 until a func element is seen; each func start tag overwrites it, and an
		 * unrecognised name sets TYPE_NONE.
		 */
		private int _type;
		
		/**
		 * The handler has no _xml field, so this assignment sets the enclosing parser's field,
		 * which already holds the same string.
		 */
		public XMLControlHandler (String xml) {_xml = xml;}
		public int getControlType () {return _type;}
		@Override
		public void startDocument() throws SAXException {}
		@Override
		public void endDocument() throws SAXException {}
		@Override
		public void startElement(String namespaceURI, String localName, String qName, 
					Attributes atts) throws SAXException 
		{
			// Only func elements matter in this pass; nested elements such as buttons or items are
			// ignored.
			if (localName.equals("func"))
			{
				// A func element without a name attribute gives null here, and the equals call
				// then throws a NullPointerException, which getControl catches, leaving its type
				// at TYPE_NONE.
				String type = atts.getValue ("name");
				// Names are compared case-sensitively; for example name="Dialog" maps to
				// TYPE_NONE.
				if (type.equals("dialog"))
					_type = Control.TYPE_DIALOG;
				else if (type.equals("input"))
					_type = Control.TYPE_INPUT;
				else if (type.equals("filechoser"))
					_type = Control.TYPE_FILE;
				else if (type.equals("toastmsg"))
					_type = Control.TYPE_TOAST;
				else if (type.equals("listbox"))
					_type = Control.TYPE_LIST;
				else if (type.equals("appbrowser"))
					_type = Control.TYPE_APP;
				else if (type.equals("progress"))
					_type = Control.TYPE_PROGRESS;
				else if (type.equals("message"))
					_type = Control.TYPE_MESSAGE;
				else
					_type = Control.TYPE_NONE;
			}
		}
		@Override
		public void endElement(String namespaceURI, String localName,
                String qName) throws SAXException {}
		@Override
		public void characters(char[] ch, int start, int length) {}
	}
	/********************************
	 * Xml Parser for DialogBox
	 */
	private class XMLDialogBoxHandler extends DefaultHandler
	{
		/**
		 * Buttons collected between a buttons start tag and its end tag; the field is null outside
		 * that span, so a stray button element is not added.
		 */
		private ArrayList <DialogBoxButton> _buttons;
		/**
		 * Created only for a func element named dialog; it stays null otherwise, and getDialogBox
		 * then returns null.
		 */
		private DialogBox _dialog;
		private String _xml;
		
		public XMLDialogBoxHandler (String xml) {_xml = xml;}
		public DialogBox getDialogBox () {return _dialog;}

		@Override
		public void startDocument() throws SAXException {}
		@Override
		public void endDocument() throws SAXException {}
		@Override
		public void startElement(String namespaceURI, String localName, String qName, 
					Attributes atts) throws SAXException {
			if (localName.equals("func"))
			{
				// The name is checked again because this handler also sees any other func elements
				// in the script.
				if (atts.getValue ("name").equals("dialog"))
				{
					String title = atts.getValue ("title");
					String text = atts.getValue ("text");
					String cancel = atts.getValue ("cancelable");
					_dialog = new DialogBox (_xml, Control.TYPE_DIALOG);
					_dialog.title = title;
					_dialog.text = text;
					// Cancelable unless the attribute reads false in any letter case; a missing
					// attribute or a value such as "no" keeps it true.
					_dialog.cancelable = (cancel == null || !cancel.toLowerCase().equals("false"));
					_dialog.iconFile = atts.getValue("icon");
				}
			}
			else if (localName.equals("buttons"))
			{	
				// A buttons element before any dialog func leaves the list null, so its button
				// children are skipped.
				if (_dialog != null)
					_buttons = new ArrayList <DialogBoxButton> ();
			}
			else if (localName.equals("button"))
			{
				if (_dialog != null && _buttons != null)
				{
					DialogBoxButton btn = new DialogBoxButton ();
					btn.name = atts.getValue("name");
					String val = atts.getValue("value");
					// A missing or empty value falls back to the button's zero-based position. For
					// example, the third button gets "2".
					btn.value =  (val == null || val.length() == 0) ? _buttons.size () + "" : val; 
					_buttons.add(btn);
				}
			}
		}
		@Override
		public void endElement(String namespaceURI, String localName,
                String qName) throws SAXException {
			if (localName.equals("buttons"))
			{
				// Hands the collected list to the dialog and clears the field, so later button
				// tags outside a buttons element are ignored.
				_dialog.buttons = _buttons;
				_buttons = null;
			}
			else if (localName.equals("func"))
			{
				// At the end of the func element, a dialog with no buttons element, or with an
				// empty one, gets a single button named Ok with value 0, the same value an unnamed
				// first button would get.
				if (_dialog != null && (_dialog.buttons == null || _dialog.buttons.size() == 0))
				{
					DialogBoxButton defaultBtn = new DialogBoxButton();
					defaultBtn.name = "Ok";
					defaultBtn.value = "0";
					_dialog.buttons = new ArrayList <DialogBoxButton> ();
					_dialog.buttons.add(defaultBtn);
				}
			}
		}
		@Override
		public void characters(char[] ch, int start, int length) {}
	}
	/***********************
	 * Xml parser for InputBox
	 */
	private class XMLInputBoxHandler extends DefaultHandler
	{
		/**
		 * Built on the func start tag named input; it stays null if there is none.
		 */
		private InputBox _input;
		private String _xml;
		
		public XMLInputBoxHandler (String xml) {_xml = xml;}
		public InputBox getInputBox () {return _input;}

		@Override
		public void startDocument() throws SAXException {}
		@Override
		public void endDocument() throws SAXException {}
		@Override
		public void startElement(String namespaceURI, String localName, String qName, 
					Attributes atts) throws SAXException {
			if (localName.equals("func"))
			{
				if (atts.getValue ("name").equals("input"))
				{
					String title = atts.getValue ("title");
					String defVal = atts.getValue ("default-value");
					String ok = atts.getValue ("button-ok");
					String cancel = atts.getValue ("button-cancel");
					String dType = atts.getValue ("data-type");
					_input = new InputBox (_xml, Control.TYPE_INPUT);
					_input.title = title;
					// Missing button labels default to Ok and Cancel; an empty attribute is kept
					// as an empty label.
					_input.buttonOkName = (ok != null) ? ok : "Ok";
					_input.buttonCancelName = (cancel != null) ? cancel : "Cancel";
					_input.defaultValue = defVal;
					// Only a missing or blank type defaults to text. The value is trimmed just for
					// this check, so " number " is compared untrimmed, matches nothing, and also
					// ends as text.
					if (dType == null || dType.trim().length() == 0)
						dType = "text";
					// Values map to Android InputType flags; email and password OR a text
					// variation into TYPE_CLASS_TEXT, because a variation only has meaning
					// together with its class.
					if (dType.equals("text"))
						_input.dataType = InputType.TYPE_CLASS_TEXT;
					else if (dType.equals("number"))
						_input.dataType = InputType.TYPE_CLASS_NUMBER;
					else if (dType.equals("phone"))
						_input.dataType = InputType.TYPE_CLASS_PHONE;
					else if (dType.equals("email"))
						_input.dataType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
					else if (dType.equals("password"))
						_input.dataType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
					else
						_input.dataType = InputType.TYPE_CLASS_TEXT;
				}
			}
		}
		@Override
		public void endElement(String namespaceURI, String localName,
                String qName) throws SAXException {}
		@Override
		public void characters(char[] ch, int start, int length) {}
	}
	/****************************
	 * Xml parser for FileChoser
	 */
	private class XMLFileChoserHandler extends DefaultHandler
	{
		private FileChoser _file;
		private String _xml;
		
		public XMLFileChoserHandler (String xml) {_xml = xml;}
		public FileChoser getFileChoser (){return _file;}

		@Override
		public void startDocument() throws SAXException {}
		@Override
		public void endDocument() throws SAXException {}
		@Override
		public void startElement(String namespaceURI, String localName, String qName, 
					Attributes atts) throws SAXException {
			if (localName.equals("func"))
			{
				if (atts.getValue ("name").equals("filechoser"))
				{
					String title = atts.getValue ("title");
					String mode = atts.getValue ("mode");
					String rType = atts.getValue ("return-type");
					String filter = atts.getValue ("filter");
					String startDir = atts.getValue ("start-dir");
					_file = new FileChoser (_xml, Control.TYPE_FILE);
					_file.title = title;
					// Only the exact, case-sensitive value multi enables multi-selection; a
					// missing or any other value gives single selection.
					_file.multiSelection = (mode == null) ? false : mode.equals("multi");
					// Without start-dir, browsing begins at the absolute path of the external
					// storage directory reported by Environment.
					_file.startDir = (startDir != null) ? startDir :
						Environment.getExternalStorageDirectory().getAbsolutePath();
					// Return type is case-insensitive and defaults to file; for example Directory
					// selects RETURN_DIRECTORY, and an unknown value such as folder falls back to
					// RETURN_FILE.
					if (rType == null)
						rType = "file";
					rType = rType.toLowerCase();
					if (rType.equals("directory"))
						_file.returnType = FileChoser.RETURN_DIRECTORY;
					else if (rType.equals("both"))
						_file.returnType = FileChoser.RETURN_BOTH;
					else
						_file.returnType = FileChoser.RETURN_FILE;
					// The filter is stored as given, or null when absent; this parser does not
					// interpret it.
					_file.filter = filter;
				}
			}
		}
		@Override
		public void endElement(String namespaceURI, String localName,
                String qName) throws SAXException {}
		@Override
		public void characters(char[] ch, int start, int length) {}
	}
	/****************************
	 * Xml parser for ToastMessage
	 */
	private class XMLToastMessageHandler extends DefaultHandler
	{
		private ToastMessage _toast;
		private String _xml;
		
		public XMLToastMessageHandler (String xml) {_xml = xml;}
		public ToastMessage getToastMessage () {return _toast;}

		@Override
		public void startDocument() throws SAXException {}
		@Override
		public void endDocument() throws SAXException {}
		@Override
		public void startElement(String namespaceURI, String localName, String qName, 
					Attributes atts) throws SAXException {
			if (localName.equals("func"))
			{
				if (atts.getValue ("name").equals("toastmsg"))
				{
					String message = atts.getValue ("message");
					String time = atts.getValue ("time");
					_toast = new ToastMessage (_xml, Control.TYPE_TOAST);
					_toast.message = message;
					// When time is absent, the field keeps the value ToastMessage gives it on
					// construction.
					if (time != null)
					{
						time = time.toLowerCase();
						// short and long match in any letter case and map to the Toast constants.
						// Other text that Utils.isInteger accepts is parsed as a number, so "3000"
						// gives 3000; anything else, such as "brief", gives LENGTH_SHORT.
						if (time.equals("short"))
							_toast.time = Toast.LENGTH_SHORT;
						else if (time.equals("long"))
							_toast.time = Toast.LENGTH_LONG;
						else if (Utils.isInteger(time))
							_toast.time = Integer.parseInt(time);
						else
							_toast.time = Toast.LENGTH_SHORT;
					}
				}
			}
		}
		@Override
		public void endElement(String namespaceURI, String localName,
                String qName) throws SAXException {}
		@Override
		public void characters(char[] ch, int start, int length) {}
	}
	/****************************
	 * Xml parser for ListBox
	 */
	private class XMLListBoxHandler extends DefaultHandler
	{
		/**
		 * Items gathered between items tags; an item element is only handled after an items start
		 * tag has created this list.
		 */
		private ArrayList <ListBoxItem> _items;
		private ListBox _list;
		private String _xml;
		
		public XMLListBoxHandler (String xml) {_xml = xml;}
		public ListBox getListBox (){return _list;}

		@Override
		public void startDocument() throws SAXException {}
		@Override
		public void endDocument() throws SAXException {}
		@Override
		public void startElement(String namespaceURI, String localName, String qName, 
					Attributes atts) throws SAXException {
			if (localName.equals("func"))
			{
				if (atts.getValue ("name").equals("listbox"))
				{
					_list = new ListBox (_xml, Control.TYPE_LIST);
					_list.title = atts.getValue ("title");
					String mode = atts.getValue ("mode");
					if (mode == null)
						mode = "single";
					// Selection is multi only for the exact value multi; a missing value defaults
					// to single, and any other value, such as MULTI, also gives single.
					if (mode.equals("multi"))
						_list.multiSelection = true;
					else
						_list.multiSelection = false;
				}
			}
			else if (localName.equals("items"))
				_items = new ArrayList <ListBoxItem> ();
			else if (localName.equals("item"))
			{
				String name = atts.getValue("name");
				String val = atts.getValue ("value");
				ListBoxItem itm = new ListBoxItem ();
				itm.name = name;
				itm.value = val;
				_items.add(itm);
			}
		}
		@Override
		public void endElement(String namespaceURI, String localName,
                String qName) throws SAXException {
			if (localName.equals("items"))
			{
				// Replaces any items set by an earlier items element, so with two items blocks
				// only the second is kept.
				_list.items = _items;
				_items = null;
			}
			// At the end of the func element, a list with no items element gets an empty list, so
			// items is not left null after a complete func element.
			if (localName.equals("func"))
			{
				if (_list.items == null)
					_list.items = new ArrayList<ListBoxItem> ();
			}
		}
		@Override
		public void characters(char[] ch, int start, int length) {}
	}
	/****************************
	 * Xml parser for AppBrowser
	 */
	private class XMLAppBrowserHandler extends DefaultHandler
	{
		private AppBrowser _b;
		private String _xml;

		public XMLAppBrowserHandler (String xml) {_xml = xml;}
		public AppBrowser getAppBrowser () {return _b;}
		@Override
		public void startDocument() throws SAXException {}
		@Override
		public void endDocument() throws SAXException {}
		@Override
		public void startElement(String namespaceURI, String localName, String qName, 
					Attributes atts) throws SAXException {
			if (localName.equals("func"))
			{
				if (atts.getValue ("name").equals("appbrowser"))
				{
					String title = atts.getValue ("title");
					String filter = atts.getValue ("filter");
					// This attribute is camelCase, unlike the hyphenated return-type of the file
					// chooser. When absent it defaults to AppBrowser.RETURN_PATH; any other value
					// is stored unchecked.
					String returnType = atts.getValue ("returnType");
					if (returnType == null)
						returnType = AppBrowser.RETURN_PATH;
					_b = new AppBrowser (_xml, Control.TYPE_APP);
					_b.title = title;
					// Filter matching ignores case: system and user pick those app sets, and a
					// missing value or any other text means all apps.
					if (filter == null)
						filter = "all";
					if (filter.equalsIgnoreCase("system"))
						_b.filter = AppBrowser.TYPE_SYS_APPS;
					else if(filter.equalsIgnoreCase("user"))
						_b.filter = AppBrowser.TYPE_USER_APPS;
					else
						_b.filter = AppBrowser.TYPE_ALL_APPS;
					_b.returnType = returnType;
				}
			}	
		}
		@Override
		public void endElement(String namespaceURI, String localName,
                String qName) throws SAXException {}
		@Override
		public void characters(char[] ch, int start, int length) {}
	}
	/***************************
	 * Xml Parser for Message
	 */
	private class XMLMessageHandler extends DefaultHandler
	{
		private Message _dialog;
		private String _xml;
		
		public XMLMessageHandler (String xml) {_xml = xml;}
		public Message getMessage () {return _dialog;}
	
		@Override
		public void startDocument() throws SAXException {}
		@Override
		public void endDocument() throws SAXException {}
		@Override
		public void startElement(String namespaceURI, String localName, String qName, 
					Attributes atts) throws SAXException {
			if (localName.equals("func"))
			{
				if (atts.getValue ("name").equals("message"))
				{
					String title = atts.getValue ("title");
					// The body text comes from the message attribute, not from text as in the
					// dialog handler; missing attributes, including buttonText and icon, are
					// stored as null.
					String text = atts.getValue ("message");
					String buttonText = atts.getValue ("buttonText");
					_dialog = new Message (_xml, Control.TYPE_MESSAGE);
					_dialog.title = title;
					_dialog.message = text;
					_dialog.buttonText = buttonText;
					_dialog.iconFile = atts.getValue("icon");
				}
			}
		}
		@Override
		public void endElement(String namespaceURI, String localName,
                String qName) throws SAXException {}
		@Override
		public void characters(char[] ch, int start, int length) {}
	}
	/************************
	 * Xml parser for Progressbar
	 */
	private class XMLProgressBarHandler extends DefaultHandler
	{
		private ProgressBar _b;
		private String _xml;

		public XMLProgressBarHandler (String xml) {_xml = xml;}
		public ProgressBar getProgressBar () {return _b;}
		@Override
		public void startDocument() throws SAXException {}
		@Override
		public void endDocument() throws SAXException {}
		@Override
		public void startElement(String namespaceURI, String localName, String qName, 
					Attributes atts) throws SAXException {
			if (localName.equals("func"))
			{
				if (atts.getValue ("name").equals("progress"))
				{
					String id = atts.getValue ("id");
					String action = atts.getValue ("action");
					String title = atts.getValue ("title");
					String message =atts.getValue ("message");
					String max = atts.getValue("max");
					String progress = atts.getValue ("progress");
					String indeterminable = atts.getValue("indeterminable");
					String cancelable = atts.getValue("cancelable");
					_b = new ProgressBar (_xml, Control.TYPE_PROGRESS);
					_b.id = id;
					// A missing or empty action means create. Only the exact lowercase values
					// update and dismiss select the other actions, so Update also creates.
					if (action == null || action.length() == 0)
						action = "create";
					if (action.equals("update"))
						_b.action = ProgressBar.ACTION_UPDATE;
					else if (action.equals("dismiss"))
						_b.action = ProgressBar.ACTION_DISMISS;
					else
						_b.action = ProgressBar.ACTION_CREATE;
					_b.title = title;
					_b.message = message;
					// max defaults to 100 and progress to 0 when the attribute is missing or
					// Utils.isInteger rejects it; for example max="abc" gives 100.
					_b.max = (max != null && Utils.isInteger(max)) ? 
							Integer.parseInt(max) : 100;
					_b.progress = (progress != null && Utils.isInteger(progress)) ? 
							Integer.parseInt(progress) :  0;
					// Both flags are true unless the text is exactly false. This check is
					// case-sensitive, so FALSE keeps them true, unlike the dialog's cancelable
					// check.
					_b.indetermine = 
							(indeterminable == null || !indeterminable.equals("false"));
					_b.cancelable = (cancelable == null || !cancelable.equals("false"));
				}
			}
		}
		@Override
		public void endElement(String namespaceURI, String localName,
                String qName) throws SAXException {}
		@Override
		public void characters(char[] ch, int start, int length) {}
	}
	/***************
	 * Exception used to capture the errors of script syntax
	 */
	public class WrongSyntaxScriptException extends Exception 
	{
		/**
		 * Carries a fixed message and takes no details about where in the script the problem lies.
		 */
		public WrongSyntaxScriptException () 
		{
			super ("The input script contains some syntax problems");
		}
	}
}
