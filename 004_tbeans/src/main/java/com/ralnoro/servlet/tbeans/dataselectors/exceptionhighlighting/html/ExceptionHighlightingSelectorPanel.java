/*
 * Renders an HTML panel for editing exception-highlighting rules and answers the client script's
 * remote requests. The constructor builds every child component once, registers each under a
 * template key and sets localized labels; each write call then refills the component models from
 * the selector model and emits a hidden remote-script form, the template-rendered panel and a
 * script block of JavaScript variables. A remote round trip works in two steps: contentsChanged
 * stores the rule and action from the event, then writeRemoteScriptCommands emits JavaScript
 * calling functions in the parent window. The static validateValue method serves numeric checks on
 * its own and does not touch any panel state.
 */
package com.ralnoro.servlet.tbeans.dataselectors.exceptionhighlighting.html;

import com.ralnoro.actionprovider.ActionProviderEvent;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.collection.ContentsChangedEvent;
import com.ralnoro.commands.CancelInterface;
import com.ralnoro.commands.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorToRulesContextAdapter;
import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingOLAPRule;
import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingOLAPRuleInterface;
import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingRemoteScriptingHandler;
import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingRuleInterface;
import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingSelectorInterface;
import com.ralnoro.datatypes.DoubleType;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.dataselectors.html.SelectorPanel;
import com.ralnoro.servlet.tbeans.form.html.CheckBox;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.form.html.ComboBoxView;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.tbeans.form.html.Hidden;
import com.ralnoro.servlet.tbeans.form.html.Radio;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.html.ColorPicker;
import com.ralnoro.servlet.tbeans.html.FontPicker;
import com.ralnoro.servlet.tbeans.html.ImagePicker;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.html.ListEditor;
import com.ralnoro.servlet.tbeans.html.TabButton;
import com.ralnoro.servlet.tbeans.html.TabMenu;
import com.ralnoro.servlet.tbeans.html.TreeView;
import com.ralnoro.servlet.tbeans.menubar.html.MenuBar;
import com.ralnoro.servlet.tbeans.models.FontPickerModel;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.servlet.tbeans.models.ItemInterface;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.servlet.tbeans.models.TreeNodeInterface;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.util.MapWithDefaults;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;
import com.ralnoro.util.log.LoggerRepository;

import java.awt.ComponentOrientation;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Supplies the cancel hook and the selector key and style-key constants that come from the
 * implemented interfaces.
 */
public class ExceptionHighlightingSelectorPanel extends SelectorPanel implements CancelInterface, ExceptionHighlightingSelectorKeysInterface, ExceptionHighlightingSelectorStyleKeysInterface {

	/**
	 * Form object fetched from getFormObject on every write and given that request's request,
	 * response and locale.
	 */
	protected Form form;

	/**
	 * When non-null, this name replaces the form object's name in the client-side formName
	 * variable.
	 */
	protected String overrideFormName = null;

	/**
	 * Holds the model only when it implements ExceptionHighlightingSelectorInterface; getAdapter
	 * casts it back to that interface.
	 */
	protected Object selectorModel;

	/**
	 * Prefix for the names of the hidden fields. The constructor sets a default; write replaces it
	 * with the action provider's prefix when a provider is present.
	 */
	protected String parameterPrefix;

	protected boolean locateImages = false;

	/**
	 * Created anew by writeRemoteScriptForm; initJavaScriptVariables reads its name, so it must
	 * already be written by then.
	 */
	protected Form remoteScriptForm;

	/**
	 * Explicit target of the remote-script form; when null, getRemoteScriptURL builds it from the
	 * default path.
	 */
	protected String remoteScriptURL;

	/**
	 * Set through contentsChanged and matched case-insensitively against ADDRULE, UPDATERULE,
	 * DELETERULE and LOADRULE.
	 */
	protected String remoteAction;

	/**
	 * Rule that the remote commands report back to the client; the add, update and load branches
	 * read it.
	 */
	protected ExceptionHighlightingRuleInterface remoteRule;

	/**
	 * Tree nodes whose level data is flagged Default. LevelsTreeNodeTransform appends to it and
	 * never clears it, and initJavaScriptVariables writes its node names out as a client array.
	 */
	protected DefaultListModel defaultLevels = new DefaultListModel();

	/**
	 * Joined to the request's context path when no explicit remote-script URL is set.
	 */
	public static String DEFAULT_REMOTE_SCRIPT_URL = "/SelectorServlet";

	/**
	 * First argument of every resource lookup, so each key suffix below resolves within this
	 * group.
	 */
	protected String RB_KEY = "ExceptionHighlighting.";

	/**
	 * Set from the locale's component orientation in _setLocaleDependentProperties.
	 */
	protected boolean isLeftToRight;

	protected boolean isHorizontal;

	public static final String DEFAULT_TEMPLATE_FILE_NAME = "ExceptionHighlightingSelectorPanel.html";

	/**
	 * Label and list editor for the rule list. createRulesListDialogComponents builds them, with
	 * ids formed from the panel id.
	 */
	protected Label rulesListLabel;

	protected ListEditor rulesListEditor;

	protected Label contextLabel;

	protected Label previewLabel;

	// rule taskpane

	protected Label measureLabel;

	protected Label conditionLabel;

	protected Label valueLabel;

	protected Label minValueLabel;

	protected Label maxValueLabel;

	protected Label applyToLabel;

	/**
	 * Measure list; its model puts an instruction entry first and then the adapter's measure
	 * names.
	 */
	protected ChoiceBox measureChoice;

	protected ChoiceBox conditionChoice;

	/**
	 * Editable value combo. The minimum and maximum combos reuse this combo's model object, so all
	 * three show the same entries.
	 */
	protected ComboBoxView valueCombo;

	protected ComboBoxView minValueCombo;

	protected ComboBoxView maxValueCombo;

	/**
	 * Two options: index 0 means any level and index 1 means selected levels. A rule's
	 * applyToSelectedIndex of "1" triggers the level context text.
	 */
	protected Radio applyToRadio;

	protected Button selectLevelsButton;

	protected Button resetDefaultLevelsButton;

	protected MenuBar menuBar;

	// color/font taskpane

	protected Label fillColorLabel;

	protected Label fontLabel;

	protected Label fontStyleLabel;

	/**
	 * Font picker with a custom two-row template and without its alignment, underline and preview
	 * parts.
	 */
	protected FontPicker fontPicker;

	// image/text taskpane

	protected CheckBox imageTextCheck;

	protected Label addImageTextLabel;

	protected Radio addImageTextRadio;

	protected Label positionLabel;

	protected ChoiceBox positionChoice;

	protected Label textLabel;

	protected TextEntry textEntry;

	protected Label textFontLabel;

	protected Label textFontStyleLabel;

	/**
	 * Second font picker for the added text. It keeps its default template but has no background
	 * color component.
	 */
	protected FontPicker textFontPicker;

	protected Label imageLabel;

	protected ImagePicker imagePicker;

	// tab taskpane

	protected TabMenu tabMenu;

	protected TabButton ruleTab;

	protected TabButton colorFontTab;

	protected TabButton imageTextTab;

	// select levels stuff

	protected TreeView selectLevelsTree;

	protected Label selectLevelsLabel;

	/**
	 * Shared by all instances and filled once. Each panel installs it as the default map behind
	 * its own style map, so the EHS_* style keys resolve without per-instance entries.
	 */
	protected static final HashMap defaultStyleMap = new HashMap();

	protected static final ImmutableStyleInfo EHSLabelStyle = new ImmutableStyleInfo("selectorLabel");

	protected static final ImmutableStyleInfo EHSTextEntryStyle = new ImmutableStyleInfo("selectorTextEntry exceptionHighlightingSelectorTextEntry");

	protected static final ImmutableStyleInfo EHSListStyle = new ImmutableStyleInfo("selectorList");

	protected static final ImmutableStyleInfo EHSChoiceBoxStyle = new ImmutableStyleInfo("selectorChoice exceptionHighlightingSelectorChoiceBox");

	protected static final ImmutableStyleInfo EHSFontSizeChoiceBoxStyle = new ImmutableStyleInfo("selectorChoice exceptionHighlightingSelectorFontSizeChoiceBox");

	protected static final ImmutableStyleInfo EHSFontChoiceBoxStyle = new ImmutableStyleInfo("selectorChoice exceptionHighlightingSelectorFontFamilyChoiceBox");

	protected static final ImmutableStyleInfo EHSColorChoiceBoxStyle = new ImmutableStyleInfo("selectorChoice exceptionHighlightingSelectorColorChoiceBox");

	protected static final ImmutableStyleInfo EHSComboBoxStyle = new ImmutableStyleInfo("exceptionHighlightingSelectorChoiceBox");

	protected static final ImmutableStyleInfo EHSRadioStyle = new ImmutableStyleInfo("selectorRadioLabel");

	protected static final ImmutableStyleInfo EHSCheckStyle = new ImmutableStyleInfo("selectorCheckBoxLabel");

	/**
	 * Combines two class names with a space, giving "selectorList
	 * exceptionHighlightingSelectorListEditorComponent".
	 */
	protected static final ImmutableStyleInfo EHSListEditorStyle = new ImmutableStyleInfo(EHSListStyle.getClassid() + " " + "exceptionHighlightingSelectorListEditorComponent");

	/**
	 * Synchronized, and guarded by the size check, so that concurrent constructors fill the shared
	 * map only once.
	 */
	protected static synchronized void setupDefaultStyleMap() {
		if (defaultStyleMap.size() == 0) {
			defaultStyleMap.put("EHS_LABEL_STYLE", EHSLabelStyle);
			defaultStyleMap.put("EHS_LIST_STYLE", EHSListStyle);
			defaultStyleMap.put("EHS_LIST_EDITOR_STYLE", EHSListEditorStyle);
			defaultStyleMap.put("EHS_CHOICEBOX_STYLE", EHSChoiceBoxStyle);
			defaultStyleMap.put("EHS_COLOR_CHOICEBOX_STYLE", EHSColorChoiceBoxStyle);
			defaultStyleMap.put("EHS_FONT_SIZE_CHOICEBOX_STYLE", EHSFontSizeChoiceBoxStyle);
			defaultStyleMap.put("EHS_FONT_CHOICEBOX_STYLE", EHSFontChoiceBoxStyle);
			defaultStyleMap.put("EHS_COMBO_STYLE", EHSComboBoxStyle);
			defaultStyleMap.put("EHS_RADIO_STYLE", EHSRadioStyle);
			defaultStyleMap.put("EHS_CHECK_STYLE", EHSCheckStyle);
			defaultStyleMap.put("EHS_TEXT_ENTRY_STYLE", EHSTextEntryStyle);
		}
	}

	/**
	 * Gets a generated id from Util.getName, so several default-constructed panels do not share
	 * component ids.
	 */
	public ExceptionHighlightingSelectorPanel() {
		this(Util.getName("ehSel_panel"));
	}

	/**
	 * Order matters here. The id is set first because every child id is built from getId().
	 * addComponents must run before the locale setup, which writes text into those components. The
	 * default style map must be filled before it is attached.
	 */
	public ExceptionHighlightingSelectorPanel(String name) {
		setId(name);
		setRemoteScriptParameterPrefix("ExceptionHiglightingSelectorPanel_");
		setTemplateKey("Exception_Highlighting_Selector_Panel");
		addComponents();
		setupDefaultStyleMap();
		((MapWithDefaults) getStyleMap()).setDefaultMap(defaultStyleMap);
		// Runs the superclass localization and then this class's own, the same pair that the
		// setLocaleDependentProperties override performs.
		super.setLocaleDependentProperties(getLocale());
		_setLocaleDependentProperties(getLocale());
	}

	@Override
	protected void setLocaleDependentProperties(Locale locale) {
		super.setLocaleDependentProperties(locale);
		_setLocaleDependentProperties(locale);
	}

	/**
	 * Sets the orientation flags and the text of every label, button and tab from the resource
	 * group. It dereferences the component fields, so they must have been created first.
	 */
	protected void _setLocaleDependentProperties(Locale locale) {
		// For a right-to-left locale such as Arabic, getOrientation returns RIGHT_TO_LEFT, which
		// makes isLeftToRight false.
		ComponentOrientation orientation = ComponentOrientation.getOrientation(locale);
		isLeftToRight = orientation.isLeftToRight();
		isHorizontal = orientation.isHorizontal();
		// rules list
		rulesListLabel.setText(RB.getStringResource(RB_KEY, "rulesListLabel.txt", locale));

		contextLabel.setText(RB.getStringResource(RB_KEY, "contextLabel.txt", locale));

		previewLabel.setText(RB.getStringResource(RB_KEY, "previewLabel.txt", locale));

		// rule taskpane

		measureLabel.setText(RB.getStringResource(RB_KEY, "measureLabel.txt", locale));

		conditionLabel.setText(RB.getStringResource(RB_KEY, "conditionLabel.txt", locale));

		valueLabel.setText(RB.getStringResource(RB_KEY, "valueLabel.txt", locale));

		minValueLabel.setText(RB.getStringResource(RB_KEY, "minValueLabel.txt", locale));

		maxValueLabel.setText(RB.getStringResource(RB_KEY, "maxValueLabel.txt", locale));

		applyToLabel.setText(RB.getStringResource(RB_KEY, "applyToLabel.txt", locale));

		// These two button labels are also reset on every write in setComponentValues.
		rulesListEditor.getAddButton().setLabel(RB.getStringResource(RB_KEY, "newRule.txt", locale));

		rulesListEditor.getUpdateButton().setLabel(RB.getStringResource(RB_KEY, "editRule.txt", locale));

		// color/font taskpane

		fillColorLabel.setText(RB.getStringResource(RB_KEY, "fillColorLabel.txt", locale));

		fontLabel.setText(RB.getStringResource(RB_KEY, "fontLabel.txt", locale));

		fontStyleLabel.setText(RB.getStringResource(RB_KEY, "fontStyleLabel.txt", locale));

		// image/text taskpane

		imageTextCheck.setText(RB.getStringResource(RB_KEY, "ImageText.imageTextCheck.txt", locale));

		addImageTextLabel.setText(RB.getStringResource(RB_KEY, "ImageText.addLabel.txt", locale));

		positionLabel.setText(RB.getStringResource(RB_KEY, "ImageText.positionLabel.txt", locale));

		textLabel.setText(RB.getStringResource(RB_KEY, "ImageText.textLabel.txt", locale));

		// The text font labels reuse the same resource keys as the cell font labels, so both show
		// identical wording.
		textFontLabel.setText(RB.getStringResource(RB_KEY, "fontLabel.txt", locale));

		textFontStyleLabel.setText(RB.getStringResource(RB_KEY, "fontStyleLabel.txt", locale));

		imageLabel.setText(RB.getStringResource(RB_KEY, "ImageText.imageLabel.txt", locale));

		// select levels stuff

		selectLevelsLabel.setText(RB.getStringResource(RB_KEY, "selectLevelsLabel.txt", locale));

		selectLevelsButton.setLabel(RB.getStringResource(RB_KEY, "selectLevels.txt", locale));

		resetDefaultLevelsButton.setLabel(RB.getStringResource(RB_KEY, "resetLevels.txt", locale));

		// tab taskpane

		ruleTab.setLabel(RB.getStringResource(RB_KEY, "ruleTab.txt", locale));

		colorFontTab.setLabel(RB.getStringResource(RB_KEY, "colorFontTab.txt", locale));

		imageTextTab.setLabel(RB.getStringResource(RB_KEY, "imageTextTab.txt", locale));
	}

	/**
	 * Builds a new model on each call. The entry order is significant: index 0 is any level and
	 * index 1 is selected levels, which matches the "1" test in updateRuleContext.
	 */
	protected ListModel getLocalizedApplyToRadioModel() {
		ListModel listModel = new DefaultListModel();

		((DefaultListModel) listModel).addElement(RB.getStringResource(RB_KEY, "anyLevel.txt", getLocale()));
		((DefaultListModel) listModel).addElement(RB.getStringResource(RB_KEY, "selectedLevels.txt", getLocale()));

		return listModel;
	}

	/**
	 * Index 0 is text and index 1 is image; writeLoadRuleJavascriptCommand sends "1" exactly when
	 * the rule adds an image.
	 */
	protected ListModel getLocalizedAddImageTextRadioModel() {
		ListModel listModel = new DefaultListModel();

		((DefaultListModel) listModel).addElement(RB.getStringResource(RB_KEY, "ImageText.text.txt", getLocale()));
		((DefaultListModel) listModel).addElement(RB.getStringResource(RB_KEY, "ImageText.image.txt", getLocale()));

		return listModel;
	}

	/**
	 * Each entry pairs localized text with a fixed value of RIGHT, LEFT or REPLACEMENT, so the
	 * submitted position does not depend on the language. A new node is created for each entry.
	 */
	protected DefaultComboBoxModel getLocalizedImageTextPositionModel() {
		DefaultComboBoxModel positionModel = new DefaultComboBoxModel();

		JavaScriptNode item = new JavaScriptNode();

		item.setText(RB.getStringResource(RB_KEY, "ImageText.rightof.txt", getLocale()));
		item.setValue("RIGHT");
		positionModel.addElement(item);

		item = new JavaScriptNode();
		item.setText(RB.getStringResource(RB_KEY, "ImageText.leftof.txt", getLocale()));
		item.setValue("LEFT");
		positionModel.addElement(item);

		item = new JavaScriptNode();
		item.setText(RB.getStringResource(RB_KEY, "ImageText.inplaceof.txt", getLocale()));
		item.setValue("REPLACEMENT");
		positionModel.addElement(item);

		return positionModel;
	}

	/**
	 * Render order: JS includes, the remote-script form, the panel header and hidden fields,
	 * component models, the template output, the footer and finally the script variables.
	 * Resources are cleaned up at the end, also after logged IO errors.
	 */
	@Override
	public void write(PrintWriter out) {
		// An invisible panel writes nothing but still releases its resources.
		if (!isVisible()) {
			cleanUpResources();
			return;
		}

		// Uses the action provider's prefix so the hidden field names match what the provider
		// reads back.
		if (getActionProvider() != null) {
			setRemoteScriptParameterPrefix(getActionProvider().getParameterPrefix());
		}

		// Ensures a dictionary exists before the PreviewText entry that the template uses is
		// stored in it.
		HashMap dictionary = getTemplateDictionary();

		if (dictionary == null) {
			dictionary = new HashMap();
			setTemplateDictionary(dictionary);
		}

		getTemplateDictionary().put("PreviewText", RB.getStringResource(RB_KEY, "previewText.txt", getLocale()));

		// An IOException from the includes or the remote form is logged, and rendering of the main
		// panel continues.
		try {
			writeJSIncludes(out);

			writeRemoteScriptForm(out);
		} catch (IOException e) {
			LoggerRepository.getLogger(ExceptionHighlightingSelectorPanel.class.getPackage().getName(), null).error(e.getMessage(), e);
		}

		form = getFormObject();
		form.setRequest(getRequest());
		form.setResponse(getResponse());
		form.setLocale(getLocale());

		try {
			writeSelectorPanelHeader(out);
			// Without an action provider, APNAME and CMDID are written as empty strings.
			String apName = "";
			String commandId = "";
			if (getActionProvider() != null) {
				apName = getActionProvider().getName();
				commandId = getCommandId();
			}
			Hidden.writeElement(out, null, "APNAME", apName, true);
			getCommandId();
			Hidden.writeElement(out, null, "CMDID", commandId, true);
			// The main form submits mode COMMIT, while the remote-script form submits PROCESS, so
			// the receiver can tell the two submissions apart.
			Hidden.writeElement(out, null, getRemoteScriptParameterPrefix() + "mode", "COMMIT", true);
			// Component models must be filled before applyTemplate renders the components.
			setComponentValues();
			String formattedSelector = applyTemplate(this);
			out.println(formattedSelector);
			writeSelectorPanelFooter(out);
			// Written after the footer. The variables hold the ids of the components rendered
			// above, together with the remote form's name.
			initJavaScriptVariables(out);
		} catch (IOException e) {
			LoggerRepository.getLogger(ExceptionHighlightingChartSelectorPanel.class.getPackage().getName(), null).error(e.getMessage(), e);
		}

		cleanUpResources();
	}

	/**
	 * Writes the script includes registered under this panel's include key.
	 */
	protected void writeJSIncludes(PrintWriter out) throws IOException {
		JavaScriptIncludeHandler.writeIncludes(out, "EXCEPTIONHIGHLIGHTINGSELECTOR", getRequest());
	}

	/**
	 * Builds components only while the panel has none, so a repeated call does not replace
	 * existing components.
	 */
	protected void addComponents() {
		if (getComponents().isEmpty()) {
			createRulesListDialogComponents();

			createEditRuleComponents();

			createEditRuleColorFontComponents();

			createEditRuleImageTextComponents();

			createSelectLevelsComponents();

			createTabComponents();
		}
	}

	/**
	 * Refills every model from the adapter on each write, so changes in the selector model show up
	 * on the next render. The radio selections reset to their first option each time.
	 */
	protected void setComponentValues() {
		initializeMenuBar();

		// The adapter gets the current locale before any of its lists are read below.
		getAdapter().setLocale(getLocale());

		// rule taskpane

		if (applyToRadio != null) {
			applyToRadio.setModel(getLocalizedApplyToRadioModel());
			try {
				applyToRadio.setSelectedIndex(0);
			} catch (IOException e) {
				LoggerRepository.getLogger(ExceptionHighlightingChartSelectorPanel.class.getPackage().getName(), null).error(e.getMessage(), e);
			}
		}

		rulesListEditor.getAddButton().setLabel(RB.getStringResource(RB_KEY, "newRule.txt", getLocale()));

		rulesListEditor.getUpdateButton().setLabel(RB.getStringResource(RB_KEY, "editRule.txt", getLocale()));

		// MapToComboModel shows the map's values and submits its keys, behind an instruction entry
		// whose value is empty.
		measureChoice.setModel(MapToComboModel(getAdapter().getMeasureNames(), RB.getStringResource(RB_KEY, "selectMeasure.txt", getLocale())));

		valueCombo.setEditable(true);
		valueCombo.setModel(MapToComboModel(getAdapter().getMeasureNames(), RB.getStringResource(RB_KEY, "selectValue.txt", getLocale())));

		minValueCombo.setEditable(true);
		// Sharing the model object keeps the minimum, maximum and value combos identical without
		// building separate models.
		minValueCombo.setModel(valueCombo.getModel());

		maxValueCombo.setEditable(true);
		maxValueCombo.setModel(valueCombo.getModel());

		conditionChoice.setModel(MapToComboModel(getAdapter().getSupportedConditions(), RB.getStringResource(RB_KEY, "selectCondition.txt", getLocale())));

		// color/font taskpane

		FontPickerModel fontPickerModel = (FontPickerModel) fontPicker.getModel();
		// "DEFAULT" is the same token that initJavaScriptVariables writes as automaticValue.
		fontPickerModel.setAutomaticFontChoice(true);
		fontPickerModel.setAutomaticFontChoiceValue("DEFAULT");

		FontPickerModel textFontPickerModel = (FontPickerModel) textFontPicker.getModel();
		textFontPickerModel.setAutomaticFontChoice(true);
		textFontPickerModel.setAutomaticFontChoiceValue("DEFAULT");

		fontPickerModel.setFontNames(getFontModel());

		textFontPickerModel.setFontNames(getFontModel());

		fontPickerModel.setFontSizes(getFontSizeModel());

		textFontPickerModel.setFontSizes(getFontSizeModel());

		// Colors are applied only when the adapter supplies some; otherwise the pickers keep their
		// own colors. The text picker gets only foreground colors because its background component
		// was removed.
		ItemInterface[] colorModel = getColorsModel();
		if (colorModel.length > 0) {
			((FontPickerModel) fontPicker.getModel()).setForegroundColors(colorModel);
			((FontPickerModel) fontPicker.getModel()).setBackgroundColors(colorModel);
			((FontPickerModel) textFontPicker.getModel()).setForegroundColors(colorModel);
		}

		// image/text taskpane

		if (addImageTextRadio != null) {
			addImageTextRadio.setModel(getLocalizedAddImageTextRadioModel());
			try {
				addImageTextRadio.setSelectedIndex(0);
			} catch (IOException e) {
				LoggerRepository.getLogger(ExceptionHighlightingChartSelectorPanel.class.getPackage().getName(), null).error(e.getMessage(), e);
			}
		}

		imagePicker.setModel(getImagesModel());

		// select levels stuff
		if (getAdapter().isOLAP()) {
			selectLevelsTree.setModel(getAdapter().getLevelTreeModel());
		} else {
			selectLevelsTree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
		}

		positionChoice.setModel(getLocalizedImageTextPositionModel());
	}

	/**
	 * Empty hook that runs first in setComponentValues; subclasses can fill it.
	 */
	protected void initializeMenuBar() {

	}

	/**
	 * The stored model is only set when it implements the interface, so this returns null before a
	 * suitable model arrives.
	 */
	protected ExceptionHighlightingSelectorInterface getAdapter() {
		return (ExceptionHighlightingSelectorInterface) getSelectorModel();
	}

	/**
	 * Builds one item per image name. The image location from ComponentPropertyManager is prefixed
	 * unless the adapter reports complete paths; the value is then passed through
	 * Strings.escapeForJavaScript. The items carry no text.
	 */
	protected List getImagesModel() {
		ComponentPropertyManager cpm = ComponentPropertyManager.getInstance(getRequest());
		ArrayList imageModel = new ArrayList();

		Iterator imageIterator = ((ExceptionHighlightingSelectorInterface) getSelectorModel()).getImages().iterator();

		String image = null;

		while (imageIterator.hasNext()) {
			image = (String) imageIterator.next();

			Item imageNode = new Item();

			if (!((ExceptionHighlightingSelectorInterface) getSelectorModel()).isCompleteImagePath()) {
				imageNode.setValue(cpm.getImageLocation() + image);
			} else {
				imageNode.setValue(image);
			}

			imageNode.setValue(Strings.escapeForJavaScript(imageNode.getValue()));

			imageModel.add(imageNode);
		}

		return imageModel;
	}

	/**
	 * Sizes the array to the adapter's color count. The counter starts at -1 and is incremented
	 * before each store, so the first color lands at index 0. Text and value are both the color
	 * string.
	 */
	protected ItemInterface[] getColorsModel() {
		ItemInterface[] colorNodes = new ItemInterface[getAdapter().getColors().size()];
		Iterator colorIterator = ((ExceptionHighlightingSelectorInterface) getSelectorModel()).getColors().iterator();

		String color = null;

		ItemInterface colorNode = null;

		int count = -1;

		while (colorIterator.hasNext()) {
			color = (String) colorIterator.next();
			colorNode = new Item();
			colorNode.setText(color);
			colorNode.setValue(color);
			count++;
			colorNodes[count] = colorNode;
		}

		return colorNodes;
	}

	/**
	 * With an adapter font list, each entry shows its display value and submits its key. A null
	 * list falls back to the font picker's default font names.
	 */
	protected ItemInterface[] getFontModel() {
		List fonts = getAdapter().getFonts();
		ItemInterface[] fontNameNodes;

		if (fonts != null) {
			getAdapter().setLocale(getLocale());

			fontNameNodes = new ItemInterface[fonts.size()];
			Iterator iterator = fonts.iterator();
			ExceptionHighlightingSelectorInterface.KeyValueItemInterface keyValue = null;
			int index = -1;
			ItemInterface fontNameNode = null;

			while (iterator.hasNext()) {
				index++;
				keyValue = (ExceptionHighlightingSelectorInterface.KeyValueItemInterface) iterator.next();
				fontNameNode = new Item();
				fontNameNode.setText(keyValue.getDisplayValue());
				fontNameNode.setValue(keyValue.getKey());
				fontNameNodes[index] = fontNameNode;
			}
		} else {
			FontPickerModel fpm = (FontPickerModel) fontPicker.getModel();
			fontNameNodes = fpm.getDefaultFontNames();
		}

		return fontNameNodes;
	}

	/**
	 * Same key/display conversion as getFontModel, but with no null fallback: the adapter must
	 * return a font size list.
	 */
	protected ItemInterface[] getFontSizeModel() {
		getAdapter().setLocale(getLocale());

		ItemInterface[] fontSizeNodes = new ItemInterface[getAdapter().getFontSizes().size()];
		Iterator iterator = getAdapter().getFontSizes().iterator();
		ExceptionHighlightingSelectorInterface.KeyValueItemInterface keyValue = null;
		int index = -1;
		ItemInterface fontSizeNode = null;

		while (iterator.hasNext()) {
			index++;
			keyValue = (ExceptionHighlightingSelectorInterface.KeyValueItemInterface) iterator.next();
			fontSizeNode = new Item();
			fontSizeNode.setText(keyValue.getDisplayValue());
			fontSizeNode.setValue(keyValue.getKey());
			fontSizeNodes[index] = fontSizeNode;
		}

		return fontSizeNodes;
	}

	/**
	 * Each string becomes both the text and the value of its entry; a null list yields an empty
	 * model.
	 */
	protected ComboBoxModel ListToComboModel(List list) {
		DefaultComboBoxModel comboModel = new DefaultComboBoxModel();

		if (list != null) {
			JavaScriptNode item = null;
			String key = null;
			String value = null;

			Iterator iterator = list.iterator();

			while (iterator.hasNext()) {
				key = (String) iterator.next();

				value = key;
				item = new JavaScriptNode();
				item.setText(key);
				item.setValue(value);
				comboModel.addElement(item);
			}
		}

		return comboModel;
	}

	/**
	 * Example: instructions "Select" and map {"SALES":"Sales"} give the entries "Select" (value
	 * "") and "Sales" (value "SALES"). Entries follow the map's keySet order, and null or empty
	 * instructions add no leading entry.
	 */
	protected ComboBoxModel MapToComboModel(Map map, String instructions) {
		DefaultComboBoxModel comboModel = new DefaultComboBoxModel();

		if ((instructions != null) && (!instructions.equals(""))) {
			JavaScriptNode instructionItem = new JavaScriptNode();
			instructionItem.setText(instructions);
			instructionItem.setValue("");
			comboModel.addElement(instructionItem);
		}

		if (map != null) {
			JavaScriptNode item = null;
			String key = null;
			String value = null;

			Iterator iterator = map.keySet().iterator();

			while (iterator.hasNext()) {
				key = (String) iterator.next();

				value = (String) map.get(key);
				item = new JavaScriptNode();
				item.setText(value);
				item.setValue(key);
				comboModel.addElement(item);
			}
		}

		return comboModel;
	}

	/**
	 * Ids follow the pattern panelId_TabMenu, panelId_RuleTab and so on. Each tab's click handler
	 * calls a client function that shows its pane.
	 */
	protected void createTabComponents() {
		StringBuffer name = null;

		tabMenu = new TabMenu();

		name = new StringBuffer(getId()).append("_").append("TabMenu");

		tabMenu.setId(name.toString());

		ruleTab = new TabButton();

		name = new StringBuffer(getId()).append("_").append("RuleTab");

		ruleTab.setId(name.toString());

		ruleTab.setOnClick("sas_exceptionHighlightingSelector_showRuleTab();");

		tabMenu.add(ruleTab);

		colorFontTab = new TabButton();

		name = new StringBuffer(getId()).append("_").append("ColorFontTab");

		colorFontTab.setId(name.toString());

		colorFontTab.setOnClick("sas_exceptionHighlightingSelector_showColorFontTab();");

		tabMenu.add(colorFontTab);

		imageTextTab = new TabButton();

		name = new StringBuffer(getId()).append("_").append("ImageTextTab");

		imageTextTab.setId(name.toString());

		imageTextTab.setOnClick("sas_exceptionHighlightingSelector_showImageTextTab();");

		tabMenu.add(imageTextTab);

		// set rule tab as default
		tabMenu.setActiveTab(ruleTab);

		setComponent("EHS_TAB_MENU", tabMenu);
	}

	/**
	 * Creates the rule list and the context and preview labels, each with an id built from the
	 * panel id and registered under an EHS_* template key.
	 */
	protected void createRulesListDialogComponents() {
		StringBuffer name = null;

		rulesListLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("RulesListLabel");

		rulesListLabel.setId(name.toString());

		rulesListLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_RULES_LIST_LABEL", rulesListLabel);

		rulesListEditor = new ListEditor();

		name = new StringBuffer(getId()).append("_").append("RulesListEditor");

		rulesListEditor.setId(name.toString());

		// Delete-all is hidden and, like update and delete, starts disabled; only add is enabled
		// until the client enables more.
		rulesListEditor.setDeleteAllButtonVisible(false);

		rulesListEditor.getAddButton().setEnabled(true);

		rulesListEditor.getUpdateButton().setEnabled(false);

		rulesListEditor.getDeleteButton().setEnabled(false);

		rulesListEditor.getDeleteAllButton().setEnabled(false);

		rulesListEditor.getAddButton().setWidthPercentage(0);

		rulesListEditor.getUpdateButton().setWidthPercentage(0);

		rulesListEditor.getDeleteButton().setWidthPercentage(0);

		rulesListEditor.getListComponent().setStyleInfo(EHSListEditorStyle);

		// The client functions set here run before add, update and delete, and after a list
		// selection.
		rulesListEditor.setPreAddTrigger("sas_exceptionHighlightingSelector_newRule()");

		rulesListEditor.setPreUpdateTrigger("sas_exceptionHighlightingSelector_editRule()");

		rulesListEditor.setPreDeleteTrigger("sas_exceptionHighlightingSelector_deleteRule()");

		rulesListEditor.setPostSelectTrigger("sas_exceptionHighlightingSelector_loadRule()");

		setComponent("EHS_RULES_LIST_EDITOR", rulesListEditor);

		contextLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("ContextLabel");

		contextLabel.setId(name.toString());

		contextLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_CONTEXT_LABEL", contextLabel);

		previewLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("PreviewLabel");

		previewLabel.setId(name.toString());

		previewLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_PREVIEW_LABEL", previewLabel);
	}

	protected void createEditRuleComponents() {
		StringBuffer name = null;

		measureLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("MeasureLabel");

		measureLabel.setId(name.toString());

		measureLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_MEASURE_LABEL", measureLabel);

		measureChoice = new ChoiceBox();

		name = new StringBuffer(getId()).append("_").append("MeasureChoice");

		measureChoice.setId(name.toString());

		measureChoice.setStyleInfo(EHSChoiceBoxStyle);

		setComponent("EHS_MEASURE_CHOICE", measureChoice);

		conditionLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("ConditionLabel");

		conditionLabel.setId(name.toString());

		conditionLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_CONDITION_LABEL", conditionLabel);

		conditionChoice = new ChoiceBox();

		name = new StringBuffer(getId()).append("_").append("ConditionChoice");

		conditionChoice.setId(name.toString());

		conditionChoice.setStyleInfo(EHSChoiceBoxStyle);

		// Passing the StringBuffer into the concatenation uses its current content, so focus
		// returns to this condition combo's own id.
		conditionChoice.setOnChange("sas_exceptionHighlightingSelector_checkMissingValueCondition();" + "sas_exceptionHighlightingSelector_checkBetweenCondition();" + " setFocus('" + name + "');");

		setComponent("EHS_CONDITION_CHOICE", conditionChoice);

		valueLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("ValueLabel");

		valueLabel.setId(name.toString());

		valueLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_VALUE_LABEL", valueLabel);

		minValueLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("MinValueLabel");

		minValueLabel.setId(name.toString());

		minValueLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_MIN_VALUE_LABEL", minValueLabel);

		maxValueLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("MaxValueLabel");

		maxValueLabel.setId(name.toString());

		maxValueLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_MAX_VALUE_LABEL", maxValueLabel);

		valueCombo = new ComboBoxView();

		name = new StringBuffer(getId()).append("_").append("ValueCombo");

		// The value combo is set to render using an iframe before its id is assigned; the minimum
		// and maximum combos set this after styling.
		valueCombo.setRenderUsingIFrame(true);

		valueCombo.setId(name.toString());

		styleCombo(valueCombo);

		setComponent("EHS_VALUE_COMBO", valueCombo);

		minValueCombo = new ComboBoxView();

		name = new StringBuffer(getId()).append("_").append("MinValueCombo");

		minValueCombo.setId(name.toString());

		styleCombo(minValueCombo);

		minValueCombo.setRenderUsingIFrame(true);

		setComponent("EHS_MIN_VALUE_COMBO", minValueCombo);

		maxValueCombo = new ComboBoxView();

		name = new StringBuffer(getId()).append("_").append("MaxValueCombo");

		maxValueCombo.setId(name.toString());

		styleCombo(maxValueCombo);

		maxValueCombo.setRenderUsingIFrame(true);

		setComponent("EHS_MAX_VALUE_COMBO", maxValueCombo);

		applyToLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("ApplyToLabel");

		applyToLabel.setId(name.toString());

		applyToLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_APPLY_TO_LABEL", applyToLabel);

		applyToRadio = new Radio();

		name = new StringBuffer(getId()).append("_").append("ApplyToRadio");

		applyToRadio.setId(name.toString());

		applyToRadio.setName(name.toString());

		// The radio's label style is set through its RADIO_LABEL style-map entry and not through
		// setStyleInfo.
		applyToRadio.getStyleMap().put("RADIO_LABEL", EHSRadioStyle);

		applyToRadio.setOnClick("sas_exceptionHighlightingSelector_setSelectLevelsButtonState()");

		setComponent("EHS_APPLY_TO_RADIO", applyToRadio);

		selectLevelsButton = new Button();

		name = new StringBuffer(getId()).append("_").append("SelectLevelsButton");

		selectLevelsButton.setId(name.toString());

		selectLevelsButton.setOnClick("sas_exceptionHighlightingSelector_showSelectLevels()");

		setComponent("EHS_SELECT_LEVELS_BUTTON", selectLevelsButton);
	}

	/**
	 * Reads the combo's current frame-select style, so that entry must already exist in the
	 * combo's style map or getClassid fails on null.
	 */
	protected void styleCombo(ComboBoxView combo) {
		String defaultStyleClass = ((StyleInfo) combo.getStyleMap().get("COMBOBOXVIEW_FRAME_SELECT")).getClassid();
		StyleInfo overrideDefaultStyle = new StyleInfo(defaultStyleClass + EHSChoiceBoxStyle.getClassid());
		combo.getStyleMap().put("COMBOBOXVIEW_FRAME_SELECT", overrideDefaultStyle);
		combo.getStyleMap().put("COMBOBOXVIEW_FRAME_SELECT", EHSChoiceBoxStyle);
	}

	/**
	 * Creates the cell font picker and its two labels; after the picker the fill color label is
	 * added.
	 */
	protected void createEditRuleColorFontComponents() {
		StringBuffer name = null;

		fontLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("FontLabel");

		fontLabel.setId(name.toString());

		fontLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_FONT_LABEL", fontLabel);

		fontStyleLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("FontStyleLabel");

		fontStyleLabel.setId(name.toString());

		fontStyleLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_FONT_STYLE_LABEL", fontStyleLabel);

		fontPicker = new FontPicker();

		name = new StringBuffer(getId()).append("_").append("FontPicker");

		fontPicker.setId(name.toString());

		fontPicker.setRequest(getRequest());

		fontPicker.setOnChange("sas_exceptionHighlightingSelector_updatePreview()");

		// remove the alignment, underline and preview components
		fontPicker.removeComponent("FONTPICKER_ALIGN_CENTER_COMPONENT");
		fontPicker.removeComponent("FONTPICKER_ALIGN_LEFT_COMPONENT");
		fontPicker.removeComponent("FONTPICKER_ALIGN_RIGHT_COMPONENT");
		fontPicker.removeComponent("FONTPICKER_UNDERLINE_COMPONENT");
		fontPicker.removeComponent("FONTPICKER_PREVIEW_TEXT_COMPONENT");

		// put font family and size in first row
		StringBuffer fpTemplate = new StringBuffer("<table><tbody>");
		fpTemplate.append("<tr>");
		fpTemplate.append("<td nowrap=\"nowrap\">");
		fpTemplate.append("%EHS_FONT_LABEL");
		fpTemplate.append("</td>");
		fpTemplate.append("<td>");
		fpTemplate.append("<table class=\"%FONTPICKER_CONTAINER_STYLE\" cellpadding=\"0\" cellspacing=\"0\" >");
		fpTemplate.append("<tr class=\"%FONTPICKER_TOOLBAR_STYLE\">");
		fpTemplate.append("     %FONTPICKER_FONTNAME_COMPONENT(\"<td class=\"%FONTPICKER_FONTNAME_STYLE\">%FONTPICKER_FONTNAME_COMPONENT</td>\")");
		fpTemplate.append("     %FONTPICKER_FONTSIZE_COMPONENT(\"<td class=\"%FONTPICKER_FONTSIZE_STYLE\" >%FONTPICKER_FONTSIZE_COMPONENT</td>\")");
		fpTemplate.append("</tr>");
		fpTemplate.append("</table>");
		fpTemplate.append("</td>");
		fpTemplate.append("</tr>");
		fpTemplate.append("<tr>");
		fpTemplate.append("<td nowrap=\"nowrap\">");
		fpTemplate.append("%EHS_FONT_STYLE_LABEL");
		fpTemplate.append("</td>");
		fpTemplate.append("<td>");
		fpTemplate.append("<table class=\"%FONTPICKER_CONTAINER_STYLE\" cellpadding=\"0\" cellspacing=\"0\" >");
		fpTemplate.append("<tr>");
		fpTemplate.append("     %FONTPICKER_BOLD_COMPONENT(\"<td class=\"%FONTPICKER_BOLD_STYLE\">%FONTPICKER_BOLD_COMPONENT</td>\")");
		fpTemplate.append("     %FONTPICKER_ITALIC_COMPONENT(\"<td class=\"%FONTPICKER_ITALIC_STYLE\">%FONTPICKER_ITALIC_COMPONENT</td>\")");
		fpTemplate.append("     <td><span class=\"fontPickerButtonSpacer\"></span></td>");
		fpTemplate.append("     %FONTPICKER_FOREGROUND_COLOR_COMPONENT(\"<td class=\"%FONTPICKER_FOREGROUND_COLOR_STYLE\">%FONTPICKER_FOREGROUND_COLOR_COMPONENT</td>\")");
		fpTemplate.append("     <td><span class=\"fontPickerButtonSpacer\"></span></td>");
		fpTemplate.append("     %FONTPICKER_BACKGROUND_COLOR_COMPONENT(\"<td class=\"%FONTPICKER_BACKGROUND_COLOR_STYLE\">%FONTPICKER_BACKGROUND_COLOR_COMPONENT</td>\")");
		fpTemplate.append("</tr>");
		fpTemplate.append("</table>");
		fpTemplate.append("</td>");
		fpTemplate.append("</tr>");
		fpTemplate.append("</tbody>");
		fpTemplate.append("</table>");

		fontPicker.setTemplate(fpTemplate.toString());

		// These labels are registered on the picker as well as on the panel, so the picker
		// template can use them.
		fontPicker.setComponent("EHS_FONT_LABEL", fontLabel);

		fontPicker.setComponent("EHS_FONT_STYLE_LABEL", fontStyleLabel);

		setComponent("EHS_FONT_PICKER", fontPicker);

		fillColorLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("FillColorLabel");

		fillColorLabel.setId(name.toString());

		fillColorLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_FILL_COLOR_LABEL", fillColorLabel);
	}

	/**
	 * Creates the level label, the reset button and the tree that lists the levels a rule can be
	 * limited to.
	 */
	protected void createSelectLevelsComponents() {
		StringBuffer name = null;

		selectLevelsLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("SelectLevelsLabel");

		selectLevelsLabel.setId(name.toString());

		selectLevelsLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_SELECT_LEVELS_LABEL", selectLevelsLabel);

		resetDefaultLevelsButton = new Button();

		name = new StringBuffer(getId()).append("_").append("ResetDefaultLevelsButton");

		// The click passes the client array defaultLevels, which initJavaScriptVariables declares.
		resetDefaultLevelsButton.setOnClick("sas_exceptionHighlightingSelector_setSelectedLevels(defaultLevels)");

		setComponent("EHS_SELECT_LEVELS_RESET_BUTTON", resetDefaultLevelsButton);

		selectLevelsTree = new TreeView();

		name = new StringBuffer(getId()).append("_").append("SelectLevelsTreeView");

		selectLevelsTree.setId(name.toString());

		selectLevelsTree.setImageVisible(false);

		// The transform reads each source node's data when the tree converts it.
		selectLevelsTree.setTransform(new LevelsTreeNodeTransform());

		selectLevelsTree.setUsingURLLinks(false);

		selectLevelsTree.setExpansionLevel(1);

		selectLevelsTree.setSelectionMode(7);

		selectLevelsTree.setRootNodeVisible(false);

		setComponent("EHS_SELECT_LEVELS_TREE", selectLevelsTree);
	}

	/**
	 * An inner class, not a static one, because it updates the panel's defaultLevels and
	 * selectLevelsTree. Map-backed nodes get their text, name and URL from the Text and Value
	 * entries; any other node is disabled and labelled with the node's toString. The map must be a
	 * HashMap and must hold a Default entry, or the cast or unboxing throws.
	 */
	public class LevelsTreeNodeTransform implements TreeView.TreeNodeTransform {
		public void transform(TreeNodeInterface node, Object obj) {
			DefaultMutableTreeNode origNode = (DefaultMutableTreeNode) obj;

			if (origNode.getUserObject() instanceof Map) {
				HashMap map = (HashMap) origNode.getUserObject();

				node.setText((String) map.get("Text"));
				node.setName((String) map.get("Value"));

				node.setURL((String) map.get("Value"));

				// A null Default entry makes booleanValue throw.
				Boolean def = (Boolean) map.get("Default");

				if (def.booleanValue()) {
					defaultLevels.addElement(node);

					// The whole accumulated list is passed each time, so the selection covers
					// every default node seen so far.
					selectLevelsTree.setSelectedNodes(defaultLevels);
				}

			} else {
				node.setEnabled(false);
				node.setText(origNode.toString());
			}
		}
	}

	/**
	 * Creates the image/text pane: the on/off check box, text-or-image radio, position choice,
	 * text entry with its font picker, and the image picker.
	 */
	protected void createEditRuleImageTextComponents() {
		StringBuffer name = null;

		imageTextCheck = new CheckBox();

		name = new StringBuffer(getId()).append("_").append("ImageTextCheck");

		imageTextCheck.setId(name.toString());

		imageTextCheck.getStyleMap().put("CHECKBOX_LABEL", EHSCheckStyle);

		// Runs two client functions in sequence: the first sets the image/text controls' state,
		// then the preview is refreshed.
		imageTextCheck.setOnClick("sas_exceptionHighlightingSelector_setImageTextState(); " + "sas_exceptionHighlightingSelector_updatePreview()");

		setComponent("EHS_IMAGETEXT_CHECK", imageTextCheck);

		addImageTextLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("AddImageTextLabel");

		addImageTextLabel.setId(name.toString());

		addImageTextLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_IMAGETEXT_ADD_LABEL", addImageTextLabel);

		addImageTextRadio = new Radio();

		name = new StringBuffer(getId()).append("_").append("AddImageTextRadio");

		addImageTextRadio.setId(name.toString());

		addImageTextRadio.setName(name.toString());

		addImageTextRadio.getStyleMap().put("RADIO_LABEL", EHSRadioStyle);

		addImageTextRadio.setBreak(false);

		addImageTextRadio.setOnClick("sas_exceptionHighlightingSelector_showImageTextBlob(); " + "sas_exceptionHighlightingSelector_updatePreview(); " + "this.focus();");

		setComponent("EHS_IMAGETEXT_ADD_RADIO", addImageTextRadio);

		positionLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("PositionLabel");

		positionLabel.setId(name.toString());

		positionLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_IMAGETEXT_POSITION_LABEL", positionLabel);

		positionChoice = new ChoiceBox();

		name = new StringBuffer(getId()).append("_").append("PositionChoice");

		positionChoice.setId(name.toString());

		positionChoice.setStyleInfo(EHSChoiceBoxStyle);

		positionChoice.setOnChange("sas_exceptionHighlightingSelector_updatePreview()");

		setComponent("EHS_IMAGETEXT_POSITION_CHOICE", positionChoice);

		textLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("TextLabel");

		textLabel.setId(name.toString());

		textLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_TEXT_LABEL", textLabel);

		imageLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("ImageLabel");

		imageLabel.setId(name.toString());

		imageLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_IMAGE_LABEL", imageLabel);

		textEntry = new TextEntry();

		name = new StringBuffer(getId()).append("_").append("TextEntry");

		textEntry.setId(name.toString());

		textEntry.setStyleInfo(EHSTextEntryStyle);

		// Cancels the Enter key (key code 13) by zeroing it and returning false, so pressing Enter
		// in the text field does not submit the form.
		textEntry.setOnKeyPress("if (!event) event=window.event; if (event.keyCode==13){event.keyCode=0; return false;}");

		textEntry.setOnChange("sas_exceptionHighlightingSelector_updatePreview()");

		setComponent("EHS_TEXT_INPUT", textEntry);

		textFontLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("TextFontLabel");

		textFontLabel.setId(name.toString());

		textFontLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_TEXT_FONT_LABEL", textFontLabel);

		textFontPicker = new FontPicker();

		name = new StringBuffer(getId()).append("_").append("TextFontPicker");

		textFontPicker.setId(name.toString());

		textFontPicker.setRequest(getRequest());

		textFontPicker.setOnChange("sas_exceptionHighlightingSelector_updatePreview()");

		// remove the alignment, preview, background color and underline
		// components
		textFontPicker.removeComponent("FONTPICKER_ALIGN_CENTER_COMPONENT");
		textFontPicker.removeComponent("FONTPICKER_ALIGN_LEFT_COMPONENT");
		textFontPicker.removeComponent("FONTPICKER_ALIGN_RIGHT_COMPONENT");
		textFontPicker.removeComponent("FONTPICKER_PREVIEW_TEXT_COMPONENT");
		textFontPicker.removeComponent("FONTPICKER_BACKGROUND_COLOR_COMPONENT");
		textFontPicker.removeComponent("FONTPICKER_UNDERLINE_COMPONENT");

		setComponent("EHS_TEXT_FONT_PICKER", textFontPicker);

		textFontStyleLabel = new Label();

		name = new StringBuffer(getId()).append("_").append("TextFontStyleLabel");

		textFontStyleLabel.setId(name.toString());

		textFontStyleLabel.setStyleInfo(EHSLabelStyle);

		setComponent("EHS_TEXT_FONT_STYLE_LABEL", textFontStyleLabel);

		imagePicker = new ImagePicker();

		name = new StringBuffer(getId()).append("_").append("ImagePicker");

		imagePicker.setId(name.toString());

		imagePicker.setRequest(getRequest());

		imagePicker.setOnClick("sas_exceptionHighlightingSelector_updatePreview()");

		setComponent("EHS_IMAGE_SELECTOR", imagePicker);
	}

	/**
	 * Does nothing here.
	 */
	public void cancel() {

	}

	@Override
	public void setActionProvider(HttpActionProvider ap) {
		super.setActionProvider(ap);
	}

	@Override
	public void setSelectorModel(Object selectorModel) {
		super.setSelectorModel(selectorModel);
		if (selectorModel instanceof ExceptionHighlightingSelectorInterface && this.selectorModel != selectorModel) {
			super.setSelectorModel(selectorModel);
			this.selectorModel = selectorModel;
		}
	}

	/**
	 * Returns the locally filtered field, not the superclass's value.
	 */
	@Override
	public Object getSelectorModel() {
		return this.selectorModel;
	}

	/**
	 * The form posts to getRemoteScriptURL with the iframe as its target. It holds APNAME, CMDID,
	 * mode PROCESS and a fixed set of rule fields written empty, each name beginning with the
	 * parameter prefix.
	 */
	protected void writeRemoteScriptForm(PrintWriter out) throws IOException {
		remoteScriptForm = new Form();

		remoteScriptForm.setAction(getRemoteScriptURL());

		remoteScriptForm.setName(getId() + "_RSForm");
		remoteScriptForm.setId(remoteScriptForm.getName());

		remoteScriptForm.setTarget(getIframeName());

		remoteScriptForm.setRequest(getRequest());

		remoteScriptForm.setResponse(getResponse());

		remoteScriptForm.setLocale(getLocale());

		remoteScriptForm.writeHeader(out);

		String apName = "";
		if (getActionProvider() != null) {
			apName = getActionProvider().getName();
		}
		Hidden.writeElement(out, null, "APNAME", apName, true);
		String cmdId = getCommandId();
		// A null command id becomes an empty string.
		Hidden.writeElement(out, null, "CMDID", cmdId == null ? "" : Strings.escapeForJavaScript(cmdId), true);

		// With the constructor default, the mode field is named
		// "ExceptionHiglightingSelectorPanel_mode".
		String prefix = Strings.escapeForJavaScript(getRemoteScriptParameterPrefix());

		Hidden.writeElement(out, null, prefix + "mode", "PROCESS", true);
		Hidden.writeElement(out, null, prefix + "remoteAction", "", true);
		Hidden.writeElement(out, null, prefix + "remoteMeasure", "", true);
		Hidden.writeElement(out, null, prefix + "remoteMeasureText", "", true);
		Hidden.writeElement(out, null, prefix + "remoteCondition", "", true);
		Hidden.writeElement(out, null, prefix + "remoteConditionText", "", true);
		Hidden.writeElement(out, null, prefix + "remoteValue", "", true);
		Hidden.writeElement(out, null, prefix + "remoteValueText", "", true);
		Hidden.writeElement(out, null, prefix + "remoteMinValue", "", true);
		Hidden.writeElement(out, null, prefix + "remoteMinValueText", "", true);
		Hidden.writeElement(out, null, prefix + "remoteMaxValue", "", true);
		Hidden.writeElement(out, null, prefix + "remoteMaxValueText", "", true);
		Hidden.writeElement(out, null, prefix + "remoteRuleId", "", true);
		Hidden.writeElement(out, null, prefix + "remoteApplyToSelectedIndex", "", true);
		Hidden.writeElement(out, null, prefix + "remoteOutlineColor", "", true);
		Hidden.writeElement(out, null, prefix + "remoteFillColor", "", true);
		Hidden.writeElement(out, null, prefix + "remoteFontColor", "", true);
		Hidden.writeElement(out, null, prefix + "remoteFont", "", true);
		Hidden.writeElement(out, null, prefix + "remoteFontSize", "", true);
		Hidden.writeElement(out, null, prefix + "remoteBold", "", true);
		Hidden.writeElement(out, null, prefix + "remoteItalic", "", true);
		Hidden.writeElement(out, null, prefix + "remoteUnderline", "", true);
		Hidden.writeElement(out, null, prefix + "remoteAddImageText", "", true);
		Hidden.writeElement(out, null, prefix + "remoteAddImageTextSelectedIndex", "", true);
		Hidden.writeElement(out, null, prefix + "remoteImageTextPosition", "", true);
		Hidden.writeElement(out, null, prefix + "remoteImage", "", true);
		Hidden.writeElement(out, null, prefix + "remoteText", "", true);
		Hidden.writeElement(out, null, prefix + "remoteTextFontColor", "", true);
		Hidden.writeElement(out, null, prefix + "remoteTextFont", "", true);
		Hidden.writeElement(out, null, prefix + "remoteTextFontSize", "", true);
		Hidden.writeElement(out, null, prefix + "remoteTextBold", "", true);
		Hidden.writeElement(out, null, prefix + "remoteTextItalic", "", true);
		Hidden.writeElement(out, null, prefix + "remoteTextUnderline", "", true);

		remoteScriptForm.writeFooter(out);
	}

	/**
	 * Builds the script in a StringWriter and then prints and flushes it. remoteAction must
	 * already be set by contentsChanged, or the first equalsIgnoreCase throws. An unmatched action
	 * yields an empty script block.
	 */
	@Override
	public void writeRemoteScriptCommands(PrintWriter out) throws IOException {
		super.writeRemoteScriptCommands(out);
		StringWriter sw = new StringWriter();
		PrintWriter myOut = new PrintWriter(sw);

		myOut.println(JavaScriptIncludeHandler.getStartScript());

		// The rule id is written unescaped and the label is escaped before both go inside single
		// quotes; the context text is sent afterwards.
		if (remoteAction.equalsIgnoreCase("ADDRULE")) {
			String escapedRuleText = Strings.escapeForJavaScript(remoteRule.getLabel());
			myOut.println("parent.sas_exceptionHighlightingSelector_addRuleToList" + "('" + remoteRule.getId() + "'" + ",'" + escapedRuleText + "');");
			updateRuleContext(myOut, remoteRule);
		} else if (remoteAction.equalsIgnoreCase("UPDATERULE")) {
			String escapedRuleText = Strings.escapeForJavaScript(remoteRule.getLabel());
			myOut.println("parent.sas_exceptionHighlightingSelector_updateRuleInList" + "('" + remoteRule.getId() + "'" + ",'" + escapedRuleText + "');");
			updateRuleContext(myOut, remoteRule);
		} else if (remoteAction.equalsIgnoreCase("DELETERULE")) {
			// Deleting only asks the parent to clear the rule editor; no rule data is sent.
			myOut.println("parent.sas_exceptionHighlightingSelector_clearRule();");
		} else if (remoteAction.equalsIgnoreCase("LOADRULE")) {
			writeLoadRuleJavascriptCommand(myOut, remoteRule);
		}

		myOut.println(JavaScriptIncludeHandler.getEndScript(null));

		out.print(sw.toString());
		out.flush();
	}

	/**
	 * Builds three object literals (rule, color/font, image/text), declares the selectedLevels
	 * array, updates the context and finally calls the parent's populate function. A null rule
	 * writes nothing.
	 */
	private void writeLoadRuleJavascriptCommand(PrintWriter out, ExceptionHighlightingRuleInterface rule) {
		if (rule != null) {

			Strings.escapeForJavaScript(rule.getLabel());

			// Non-OLAP rules always report "0", meaning any level.
			String applyToSelectedIndex = "0";

			if (getAdapter().isOLAP()) {
				applyToSelectedIndex = ((ExceptionHighlightingOLAPRuleInterface) rule).getApplyToSelectedIndex();
			}

			StringBuffer ruleProps = new StringBuffer("{");

			addJSProp(ruleProps, "", "measure", rule.getMeasure());
			addJSProp(ruleProps, ",", "condition", rule.getCondition());

			// User-defined values are stored in English notation and converted to the panel's
			// locale before they are shown. Other values pass through unchanged, with null written
			// as "".
			if (rule.isValueUserDefined() && rule.getValue() != null) {
				String localizedValue = ExceptionHighlightingRemoteScriptingHandler.convertLocaleValue(rule.getValue(), Locale.ENGLISH, getLocale());
				addJSProp(ruleProps, ",", "value", localizedValue);
			} else {
				addJSProp(ruleProps, ",", "value", rule.getValue() == null ? "" : rule.getValue());
			}

			if (rule.isMinValueUserDefined() && rule.getMinValue() != null) {
				String localizedValue = ExceptionHighlightingRemoteScriptingHandler.convertLocaleValue(rule.getMinValue(), Locale.ENGLISH, getLocale());
				addJSProp(ruleProps, ",", "minValue", localizedValue);
			} else {
				addJSProp(ruleProps, ",", "minValue", rule.getMinValue() == null ? "" : rule.getMinValue());
			}

			if (rule.isMaxValueUserDefined() && rule.getMaxValue() != null) {
				String localizedValue = ExceptionHighlightingRemoteScriptingHandler.convertLocaleValue(rule.getMaxValue(), Locale.ENGLISH, getLocale());
				addJSProp(ruleProps, ",", "maxValue", localizedValue);
			} else {
				addJSProp(ruleProps, ",", "maxValue", rule.getMaxValue() == null ? "" : rule.getMaxValue());
			}

			addJSProp(ruleProps, ",", "applyToSelectedIndex", applyToSelectedIndex);
			ruleProps.append("}");

			StringBuffer colorFontProps = new StringBuffer("{");

			addJSProp(colorFontProps, "", "outlineColor", rule.getOutlineColor());
			addJSProp(colorFontProps, ",", "fillColor", rule.getFillColor());
			addJSProp(colorFontProps, ",", "fontColor", rule.getFontColor());
			addJSProp(colorFontProps, ",", "font", rule.getFont());
			addJSProp(colorFontProps, ",", "fontSize", rule.getFontSize());
			addJSProp(colorFontProps, ",", "bold", rule.isBold());
			addJSProp(colorFontProps, ",", "italic", rule.isItalic());
			addJSProp(colorFontProps, ",", "underline", rule.isUnderline());
			colorFontProps.append("}");

			StringBuffer imageTextProps = new StringBuffer("{");

			// The check box reads true when the rule adds either an image or text.
			boolean addImageText = false;
			if (rule.isAddImage() || rule.isAddText()) {
				addImageText = true;
			} else {
				addImageText = false;
			}

			addJSProp(imageTextProps, "", "addImageText", new Boolean(addImageText).toString());

			// Index 1 means image and 0 means text, matching the order of the radio model.
			if (rule.isAddImage()) {
				addJSProp(imageTextProps, ",", "addImageTextSelectedIndex", "1");
			} else {
				addJSProp(imageTextProps, ",", "addImageTextSelectedIndex", "0");
			}

			addJSProp(imageTextProps, ",", "position", rule.getImageTextPosition());
			addJSProp(imageTextProps, ",", "image", Strings.escapeForJavaScript(rule.getImage()));
			addJSProp(imageTextProps, ",", "text", rule.getText());
			addJSProp(imageTextProps, ",", "fontColor", rule.getTextFontColor());
			addJSProp(imageTextProps, ",", "font", rule.getTextFont());
			addJSProp(imageTextProps, ",", "fontSize", rule.getTextFontSize());
			addJSProp(imageTextProps, ",", "bold", rule.isTextBold());
			addJSProp(imageTextProps, ",", "italic", rule.isTextItalic());
			addJSProp(imageTextProps, ",", "underline", rule.isTextUnderline());
			imageTextProps.append("}");

			// The array is always declared, even when empty, because the populate call below
			// always passes it.
			out.println("var selectedLevels=new Array();");

			if (getAdapter().isOLAP()) {

				String selectedLevels[] = ((ExceptionHighlightingOLAPRuleInterface) rule).getSelectedLevels();

				if (selectedLevels != null) {

					String level;

					for (int j = 0; j < selectedLevels.length; j++) {
						level = selectedLevels[j];
						// A null level is concatenated as the text null, so the client receives
						// the string 'null'.
						out.println("selectedLevels[" + j + "]='" + (level == null ? null : Strings.escapeForJavaScript(level)) + "';");
					}
				}
			}
			updateRuleContext(out, rule);
			out.println("parent.sas_exceptionHighlightingSelector_populateRule" + "(" + ruleProps.toString() + "," + colorFontProps.toString() + "," + imageTextProps.toString() + "," + "selectedLevels" + ");");
		}
	}

	/**
	 * Writes the context line for OLAP adapters only. When applyToSelectedIndex is "1", levels are
	 * grouped by dimension, e.g. levels Year and Month of Time give "Time=(Year, Month);";
	 * dimension order follows HashMap iteration. Otherwise the context is a non-breaking space
	 * entity. The rule must be an ExceptionHighlightingOLAPRule, or the first cast throws.
	 */
	protected void updateRuleContext(PrintWriter out, ExceptionHighlightingRuleInterface rule) {
		if (getAdapter().isOLAP()) {
			ExceptionHighlightingOLAPRule olapRule = (ExceptionHighlightingOLAPRule) rule;
			StringBuffer context = new StringBuffer();
			if (olapRule.getApplyToSelectedIndex().equals("1")) {
				String dimension;
				HashMap contextDimensions = new HashMap();
				if (rule instanceof ExceptionHighlightingOLAPRuleInterface) {
					String selectedLevels[] = ((ExceptionHighlightingOLAPRuleInterface) rule).getSelectedLevels();

					if (selectedLevels != null) {
						for (int j = 0; j < selectedLevels.length; j++) {
							dimension = ExceptionHighlightingSelectorToRulesContextAdapter.getDimensionName(selectedLevels[j]);

							String dimensionLevels = (String) contextDimensions.get(dimension);

							// The first level of a dimension starts its list; later levels are
							// appended after ", ".
							if (dimensionLevels == null) {
								dimensionLevels = ExceptionHighlightingSelectorToRulesContextAdapter.getLevelName(selectedLevels[j]);
							} else {
								dimensionLevels += ", " + ExceptionHighlightingSelectorToRulesContextAdapter.getLevelName(selectedLevels[j]);
							}

							contextDimensions.put(dimension, dimensionLevels);
						}

						String dimensionLevels;

						String dimName;

						Iterator dimIterator = contextDimensions.keySet().iterator();

						while (dimIterator.hasNext()) {
							dimName = (String) dimIterator.next();

							dimensionLevels = (String) contextDimensions.get(dimName);

							context.append(dimName).append("=").append("(").append(dimensionLevels).append(");");
						}
					}
				}
			} else {
				context.append("&#160;");
			}
			out.println(" parent.sas_exceptionHighlightingSelector_updateContext('" + Strings.escapeForJavaScript(context.toString()) + "');");
		}
	}

	/**
	 * Appends a quoted property: addJSProp(sb, ",", "font", "Arial") adds ,font:'Arial'. The value
	 * passes through Strings.escapeForJavaScript first.
	 */
	protected void addJSProp(StringBuffer props, String prefix, String propName, String propValue) {
		props.append(prefix).append(propName).append(":'").append(Strings.escapeForJavaScript(propValue)).append("'");
	}

	/**
	 * Booleans are appended unquoted: addJSProp(sb, ",", "bold", true) adds ,bold:true.
	 */
	protected void addJSProp(StringBuffer props, String prefix, String propName, boolean propValue) {
		props.append(prefix).append(propName).append(":").append(propValue).append("");
	}

	/**
	 * Only ActionProviderEvent carries the info map; other events are ignored.
	 */
	@Override
	public void contentsChanged(ContentsChangedEvent event) {
		if (event instanceof ActionProviderEvent) {
			Map info = ((ActionProviderEvent) event).getEventInfo();
			contentsChanged(info);
		}
	}

	/**
	 * Both fields are overwritten on every call, and a missing key sets its field to null.
	 */
	public void contentsChanged(Map info) {
		this.remoteRule = (ExceptionHighlightingRuleInterface) info.get("remoteRule");
		this.remoteAction = (String) info.get("remoteAction");
	}

	public void setRemoteScriptURL(String remoteScriptURL) {
		this.remoteScriptURL = remoteScriptURL;
	}

	/**
	 * An explicit URL wins. Otherwise, with context path "/app" the result is
	 * "/app/SelectorServlet"; without a request it is "/SelectorServlet".
	 */
	protected String getRemoteScriptURL() {
		String value = this.remoteScriptURL;

		if (remoteScriptURL == null) {
			value = DEFAULT_REMOTE_SCRIPT_URL;
			if (getRequest() != null) {
				String contextPath = getRequest().getContextPath();
				if (contextPath != null) {
					value = contextPath + DEFAULT_REMOTE_SCRIPT_URL;
				}
			}
		}

		return value;
	}

	public void setFormName(String formName) {
		this.overrideFormName = formName;
	}

	/**
	 * Declares the global variables that the client script reads: the prefix, form names,
	 * component ids, default values, messages and the AJAX URL. It then replays the existing
	 * rules, writes the default levels and registers a load handler. It needs components built and
	 * remoteScriptForm already written.
	 */
	protected void initJavaScriptVariables(PrintWriter out) {
		out.println(JavaScriptIncludeHandler.getStartScript());
		String parmPrefix = Strings.escapeForJavaScript(getRemoteScriptParameterPrefix());
		out.println("apPrefix = '" + parmPrefix + "';");
		if (this.overrideFormName == null) {
			out.println("formName = '" + Strings.escapeForJavaScript(getFormObject().getName()) + "';");
		} else {
			out.println("formName = '" + Strings.escapeForJavaScript(this.overrideFormName) + "';");
		}
		out.println("remoteScriptFormName = '" + Strings.escapeForJavaScript(remoteScriptForm.getName()) + "';");
		out.println("isOLAP = " + getAdapter().isOLAP() + ";");
		out.println("measureComboId = '" + Strings.escapeForJavaScript(measureChoice.getId()) + "';");
		out.println("conditionComboId = '" + Strings.escapeForJavaScript(conditionChoice.getId()) + "';");
		out.println("missingValueCondition = '" + Strings.escapeForJavaScript("==missing") + "';");
		out.println("betweenCondition = '" + Strings.escapeForJavaScript("between") + "';");
		out.println("valueComboId = '" + Strings.escapeForJavaScript(valueCombo.getId()) + "';");
		out.println("minValueComboId = '" + Strings.escapeForJavaScript(minValueCombo.getId()) + "';");
		out.println("maxValueComboId = '" + Strings.escapeForJavaScript(maxValueCombo.getId()) + "';");
		out.println("fontPickerId = '" + Strings.escapeForJavaScript(fontPicker.getId()) + "';");
		out.println("applyToRadioId = '" + Strings.escapeForJavaScript(applyToRadio.getId()) + "';");
		out.println("selectLevelsTreeId = '" + Strings.escapeForJavaScript(selectLevelsTree.getId()) + "';");
		out.println("selectLevelsButtonId = '" + Strings.escapeForJavaScript(selectLevelsButton.getId()) + "';");
		out.println("imageTextCheckId = '" + Strings.escapeForJavaScript(imageTextCheck.getId()) + "';");
		out.println("addImageTextLabelId = '" + Strings.escapeForJavaScript(addImageTextLabel.getId()) + "';");
		out.println("addImageTextRadioId = '" + Strings.escapeForJavaScript(addImageTextRadio.getId()) + "';");
		out.println("positionLabelId = '" + Strings.escapeForJavaScript(positionLabel.getId()) + "';");
		out.println("positionComboId = '" + Strings.escapeForJavaScript(positionChoice.getId()) + "';");
		out.println("textLabelId = '" + Strings.escapeForJavaScript(textLabel.getId()) + "';");
		out.println("textEntryId = '" + Strings.escapeForJavaScript(textEntry.getId()) + "';");
		out.println("textFontLabelId = '" + Strings.escapeForJavaScript(textFontLabel.getId()) + "';");
		out.println("textFontStyleLabelId = '" + Strings.escapeForJavaScript(textFontStyleLabel.getId()) + "';");
		// The image picker and the tabs are addressed by their id plus "_Obj"; the tabs also get
		// their plain ids as separate variables.
		out.println("imagePickerId = '" + Strings.escapeForJavaScript(imagePicker.getId()) + "_Obj';");
		out.println("textFontPickerId = '" + Strings.escapeForJavaScript(textFontPicker.getId()) + "';");
		out.println("tabMenuId = '" + Strings.escapeForJavaScript(tabMenu.getId()) + "';");
		out.println("ruleTabJSId = '" + Strings.escapeForJavaScript(ruleTab.getId()) + "_Obj';");
		out.println("colorFontTabJSId = '" + Strings.escapeForJavaScript(colorFontTab.getId()) + "_Obj';");
		out.println("imageTextTabJSId = '" + Strings.escapeForJavaScript(imageTextTab.getId()) + "_Obj';");
		out.println("ruleTabId = '" + Strings.escapeForJavaScript(ruleTab.getId()) + "';");
		out.println("colorFontTabId = '" + Strings.escapeForJavaScript(colorFontTab.getId()) + "';");
		out.println("imageTextTabId = '" + Strings.escapeForJavaScript(imageTextTab.getId()) + "';");
		out.println("rulesListEditorId = '" + Strings.escapeForJavaScript(rulesListEditor.getId()) + "';");
		// Emits a call on the script variable named by the list editor's id.
		out.println(Strings.escapeForJavaScript(rulesListEditor.getId()) + ".allowAddUpdate(true);");
		out.println("sas_exceptionHighlightingSelector_showRuleListManagementDivs();");
		out.println("automaticValue='DEFAULT';");
		// Without an adapter default, the first font entry is used, so the font model must not be
		// empty.
		if (getAdapter().getDefaultFont() == null) {
			out.println("defaultFont='" + getFontModel()[0].getValue() + "';");
		} else {
			out.println("defaultFont='" + getAdapter().getDefaultFont() + "';");
		}
		out.println("defaultFontSize='" + getAdapter().getDefaultFontSize() + "';");
		// Each color default is the picker's own default or 'Automatic'. The cell picker still has
		// its background component, so this lookup finds it.
		String defaultColor = ((ColorPicker) fontPicker.getComponent("FONTPICKER_BACKGROUND_COLOR_COMPONENT")).getDefaultColor();
		if (defaultColor == null) {
			out.println("defaultBackgroundColor='Automatic';");
		} else {
			out.println("defaultBackgroundColor='" + defaultColor + "';");
		}
		defaultColor = ((ColorPicker) fontPicker.getComponent("FONTPICKER_FOREGROUND_COLOR_COMPONENT")).getDefaultColor();
		if (defaultColor == null) {
			out.println("defaultForegroundColor='Automatic';");
		} else {
			out.println("defaultForegroundColor='" + defaultColor + "';");
		}

		defaultColor = ((ColorPicker) textFontPicker.getComponent("FONTPICKER_FOREGROUND_COLOR_COMPONENT")).getDefaultColor();
		if (defaultColor == null) {
			out.println("defaultTextForegroundColor='Automatic';");
		} else {
			out.println("defaultTextForegroundColor='" + defaultColor + "';");
		}

		out.println("msgPreviewText='" + Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "previewText.txt", getLocale())) + "';");

		out.println("msgValueNumeric='" + Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "validation.valueNumeric.txt", getLocale())) + "';");

		out.println("msgMinValueNumeric='" + Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "validation.minValueNumeric.txt", getLocale())) + "';");

		out.println("msgMaxValueNumeric='" + Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "validation.maxValueNumeric.txt", getLocale())) + "';");

		out.println("msgValueRequired='" + Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "validation.valueRequired.txt", getLocale())) + "';");

		out.println("msgMinMaxValueRequired='" + Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "validation.minMaxValueRequired.txt", getLocale())) + "';");

		out.println("msgConditionRequired='" + Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "validation.conditionRequired.txt", getLocale())) + "';");

		out.println("msgMeasureRequired='" + Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "validation.measureRequired.txt", getLocale())) + "';");

		out.println("msgMinMaxFlipped='" + Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "validation.minMaxFlipped.txt", getLocale())) + "';");

		out.println("msgImageRequired='" + Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "validation.imageRequired.txt", getLocale())) + "';");

		out.println("msgTextRequired='" + Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "validation.textRequired.txt", getLocale())) + "';");

		String ajaxControllerURL = getAJAXControllerURL();
		// Adds "?" or "&" depending on whether the URL already has a query: "/app/ajax" gives
		// "/app/ajax?CLASS_PARAMETER=..." with the runtime class name, which may be a subclass.
		out.println("ajaxUrl='" + ajaxControllerURL + (ajaxControllerURL.indexOf("?") == -1 ? "?" : "&") + "CLASS_PARAMETER=" + getClass().getName() + "';");

		Map rules = getAdapter().getRules();

		// With no rules, the editor is cleared and the preview refreshed.
		if (rules.size() == 0) {
			out.println("parent.sas_exceptionHighlightingSelector_clearRule();" + "sas_exceptionHighlightingSelector_updatePreview();");

		}

		Iterator rulesIterator = rules.keySet().iterator();
		String key;
		ExceptionHighlightingRuleInterface rule;
		// Every rule is added to the client list, and the last one in map iteration order is also
		// loaded into the editor.
		while (rulesIterator.hasNext()) {
			key = (String) rulesIterator.next();
			rule = (ExceptionHighlightingRuleInterface) rules.get(key);
			out.println("parent.sas_exceptionHighlightingSelector_addRuleToList" + "('" + rule.getId() + "'" + ",'" + Strings.escapeForJavaScript(rule.getLabel()) + "');");
			// the last rule is loaded into the editor
			if (!rulesIterator.hasNext()) {
				writeLoadRuleJavascriptCommand(out, rule);
			}
		}

		out.println("var defaultLevels=new Array();");

		// Writes the names of the nodes collected by the tree transform up to this point.
		if (getAdapter().isOLAP() && defaultLevels != null) {
			for (int i = 0; i < defaultLevels.size(); i++) {
				TreeNodeInterface node = (TreeNodeInterface) defaultLevels.get(i);
				String level = node.getName();
				out.println("defaultLevels[" + i + "]='" + (level == null ? null : Strings.escapeForJavaScript(level)) + "';");
			}
		}

		// With no measures, the user is alerted and the client cancel function runs.
		if (getAdapter().getMeasureNames().size() == 0) {
			out.println("alert('" + Strings.escapeForJavaScript(RB.getStringResource(RB_KEY, "noMeasures.txt", getLocale())) + "');");
			out.println("sas_exceptionHighlightingSelector_cancel();");
		}

		// Sizes the list editor buttons once the window has loaded.
		out.println("sas_registerEventHandler(window,'load', function(evt){ sas_exceptionHighlightingSelector_sizeButtons('" + rulesListEditor.getId() + "');}, false);");

		out.println(JavaScriptIncludeHandler.getEndScript(null));
	}

	public void setRemoteScriptParameterPrefix(String prefix) {
		this.parameterPrefix = prefix;
	}

	public String getRemoteScriptParameterPrefix() {
		return parameterPrefix;
	}

	/**
	 * Parses value1 and value2 in the request locale through DoubleType coercion. A non-Double
	 * result or an IllegalArgumentException marks that value invalid, and an absent parameter is
	 * never flagged. Example: value1 "10" and value2 "5" set the min/max flag because 10 is not
	 * below 5.
	 */
	public static void validateValue(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
		PrintWriter out = response.getWriter();

		String value1 = request.getParameter("value1");
		String value2 = request.getParameter("value2");
		Locale locale = request.getLocale();
		boolean isValue1Invalid = false, isValue2Invalid = false, isMinMaxInvalid = false;
		Double doubleValue1 = null, doubleValue2 = null;

		if (value1 != null) {
			try {
				Object value = DoubleType.DEFAULT_INSTANCE_TRUNCATE_NO_ERROR.coerceValue(value1, locale);
				if (value instanceof Double) {
					doubleValue1 = (Double) value;
				} else {
					isValue1Invalid = true;
				}
			} catch (IllegalArgumentException iae) {
				isValue1Invalid = true;
			}
		}

		if (value2 != null) {
			try {
				Object value = DoubleType.DEFAULT_INSTANCE_TRUNCATE_NO_ERROR.coerceValue(value2, locale);
				if (value instanceof Double) {
					doubleValue2 = (Double) value;
				} else {
					isValue2Invalid = true;
				}
			} catch (IllegalArgumentException iae) {
				isValue2Invalid = true;
			}
		}

		if (doubleValue1 != null && doubleValue2 != null) {
			// Equal values also fail: the first value must be strictly smaller.
			if (doubleValue1.compareTo(doubleValue2) >= 0) {
				isMinMaxInvalid = true;
			}
		}

		// Prints a plain-text script assigning an object literal; with both values invalid it is
		// var return_Obj = {value1Error : "error", value2Error : "error"}.
		out.print("var return_Obj = {");
		if (isValue1Invalid) {
			out.print("value1Error : \"error\"");
		}
		if (isValue2Invalid) {
			if (isValue1Invalid) {
				out.print(", ");
			}
			out.print("value2Error : \"error\"");
		}
		if (isMinMaxInvalid) {
			out.print("minMaxError : \"error\"");
		}
		out.print("}");
	}
}
