/*
 * Fills and stores, or removes, one highlighting rule of the selector's model per request. The
 * framework first calls the setters with the posted form fields, then process. process looks up
 * the posted rule id and, for an add or update, has setRule copy the fields onto the rule before
 * putting it back into the model. getLocale serves both the conversion of the typed numbers and
 * the language of the refusal message.
 */
package com.ralnoro.commands.dataselectors.exceptionhighlighting;

import com.ralnoro.commands.dataselectors.BaseSelectorCommand;
import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingOLAPRule;
import com.ralnoro.dataselectors.exceptionhighlighting.ExceptionHighlightingRemoteScriptingHandler;
import com.ralnoro.rpf.expr.EvaluateException;

import java.util.Locale;

import jakarta.servlet.http.HttpServletRequest;

/**
 * The command behind the exception highlighting selector: in PROCESS mode it
 * applies the remote action that the selector's remote scripting form posts
 * (ADDRULE, UPDATERULE, DELETERULE, LOADRULE, with the rule's remote* fields)
 * to its model, an {@link ExceptionHighlightingSelectorToRulesContextAdapter},
 * and reports the action and the rule to the selector ("remoteAction" and
 * "remoteRule" of the event). Values typed in the page's locale are kept in
 * English, as the selector reads them back; a value the rules can't read is
 * refused with the selector's message.
 */
public class ExceptionHighlightingSelectorCommand extends BaseSelectorCommand {

    /**
     * Compared case-insensitively after upper-casing; null becomes "", which matches no branch, so
     * the rule is only looked up and reported.
     */
    private String remoteAction;
    private String remoteRuleId;
    private String remoteMeasure;
    private String remoteCondition;
    private String remoteValue;
    private String remoteMinValue;
    private String remoteMaxValue;
    private String remoteFillColor;
    private String remoteFontColor;
    private String remoteFont;
    private String remoteFontSize;
    private boolean remoteBold;
    private boolean remoteItalic;
    private boolean remoteUnderline;
    private String remoteText;
    private String remoteImage;
    private String remoteTextFontColor;
    private String remoteTextFont;
    private String remoteTextFontSize;
    private boolean remoteTextBold;
    private boolean remoteTextItalic;
    private boolean remoteTextUnderline;
    /**
     * Kept as "0" when the page posts no value for it.
     */
    private String remoteApplyToSelectedIndex = "0";
    /**
     * Null, or a first entry that is empty, means no levels are chosen.
     */
    private String[] remoteSelectedLevels;

    public ExceptionHighlightingSelectorCommand() {
        super("ExceptionHighlightingSelectorCommand");
    }

    protected void process(Object arg) {
        super.process(arg);
        // The model must be this adapter; any other model fails the cast here.
        ExceptionHighlightingSelectorToRulesContextAdapter rules = (ExceptionHighlightingSelectorToRulesContextAdapter) getModel();
        String action = remoteAction == null ? "" : remoteAction.toUpperCase();
        // The lookup runs for every action, so LOADRULE and unknown actions report the stored rule
        // for the id (or null) without changing anything.
        ExceptionHighlightingOLAPRule rule = (ExceptionHighlightingOLAPRule) rules.getRules().get(remoteRuleId);
        if (action.equals("ADDRULE") || action.equals("UPDATERULE")) {
            // An UPDATERULE whose id is no longer in the model falls back to a new rule, so the
            // update re-adds it rather than failing.
            if (action.equals("ADDRULE") || rule == null) {
                rule = rules.newRule();
            }
            // The posted values must be on the rule before putRule, which checks them and can
            // throw EvaluateException.
            setRule(rule);
            try {
                rules.putRule(rule);
            } catch (EvaluateException e) {
                // The message key is the two parts joined,
                // "ExceptionHighlightingSelectorCommand.valueNotNumeric.txt", read in the page's
                // locale.
                throw new IllegalArgumentException(RB.getStringResource("ExceptionHighlightingSelectorCommand.", "valueNotNumeric.txt", getLocale()), e);
            }
        } else if (action.equals("DELETERULE")) {
            // The event then reports the removed rule as returned by the model, not the one looked
            // up before.
            rule = rules.removeRule(remoteRuleId);
        }
        // The action is reported upper-cased, and as "" when none was posted.
        eventInfo.put("remoteAction", action);
        eventInfo.put("remoteRule", rule);
    }

    /** Gives the rule the test and the highlighting posted by the selector. */
    protected void setRule(ExceptionHighlightingOLAPRule rule) {
        // Value, minimum and maximum are each converted from this locale to English and flagged
        // user-defined, whatever was posted, including null.
        Locale locale = getLocale();
        rule.setMeasure(remoteMeasure);
        rule.setCondition(remoteCondition);
        rule.setValue(ExceptionHighlightingRemoteScriptingHandler.convertLocaleValue(remoteValue, locale, Locale.ENGLISH));
        rule.setValueUserDefined(true);
        rule.setMinValue(ExceptionHighlightingRemoteScriptingHandler.convertLocaleValue(remoteMinValue, locale, Locale.ENGLISH));
        rule.setMinValueUserDefined(true);
        rule.setMaxValue(ExceptionHighlightingRemoteScriptingHandler.convertLocaleValue(remoteMaxValue, locale, Locale.ENGLISH));
        rule.setMaxValueUserDefined(true);
        rule.setApplyToSelectedIndex(remoteApplyToSelectedIndex);
        // the page sends one empty level when none is checked
        rule.setSelectedLevels(remoteSelectedLevels == null || remoteSelectedLevels[0].length() == 0 ? null : remoteSelectedLevels);
        rule.setFillColor(remoteFillColor);
        rule.setFontColor(remoteFontColor);
        rule.setFont(remoteFont);
        rule.setFontSize(remoteFontSize);
        rule.setBold(remoteBold);
        rule.setItalic(remoteItalic);
        rule.setUnderline(remoteUnderline);
        rule.setText(remoteText);
        // Text is shown only when non-empty: "" sets the text but leaves addText false.
        rule.setAddText(remoteText != null && remoteText.length() > 0);
        rule.setImage(remoteImage);
        // The same rule as for the text: an empty image name is stored but not added.
        rule.setAddImage(remoteImage != null && remoteImage.length() > 0);
        rule.setTextFontColor(remoteTextFontColor);
        rule.setTextFont(remoteTextFont);
        rule.setTextFontSize(remoteTextFontSize);
        rule.setTextBold(remoteTextBold);
        rule.setTextItalic(remoteTextItalic);
        rule.setTextUnderline(remoteTextUnderline);
    }

    /** The locale of the page that posted the change (its request's). */
    protected Locale getLocale() {
        // Without a servlet request under "request", the JVM's default locale is used for both
        // conversion and messages.
        Object request = getAttribute("request");
        return request instanceof HttpServletRequest ? ((HttpServletRequest) request).getLocale() : Locale.getDefault();
    }

    public void setRemoteAction(String remoteAction) { this.remoteAction = remoteAction; }
    public void setRemoteRuleId(String remoteRuleId) { this.remoteRuleId = remoteRuleId; }
    public void setRemoteMeasure(String remoteMeasure) { this.remoteMeasure = remoteMeasure; }
    public void setRemoteCondition(String remoteCondition) { this.remoteCondition = remoteCondition; }
    public void setRemoteValue(String remoteValue) { this.remoteValue = remoteValue; }
    public void setRemoteMinValue(String remoteMinValue) { this.remoteMinValue = remoteMinValue; }
    public void setRemoteMaxValue(String remoteMaxValue) { this.remoteMaxValue = remoteMaxValue; }
    public void setRemoteFillColor(String remoteFillColor) { this.remoteFillColor = remoteFillColor; }
    public void setRemoteFontColor(String remoteFontColor) { this.remoteFontColor = remoteFontColor; }
    public void setRemoteFont(String remoteFont) { this.remoteFont = remoteFont; }
    public void setRemoteFontSize(String remoteFontSize) { this.remoteFontSize = remoteFontSize; }
    public void setRemoteBold(boolean remoteBold) { this.remoteBold = remoteBold; }
    public void setRemoteItalic(boolean remoteItalic) { this.remoteItalic = remoteItalic; }
    public void setRemoteUnderline(boolean remoteUnderline) { this.remoteUnderline = remoteUnderline; }
    public void setRemoteText(String remoteText) { this.remoteText = remoteText; }
    public void setRemoteImage(String remoteImage) { this.remoteImage = remoteImage; }
    public void setRemoteTextFontColor(String remoteTextFontColor) { this.remoteTextFontColor = remoteTextFontColor; }
    public void setRemoteTextFont(String remoteTextFont) { this.remoteTextFont = remoteTextFont; }
    public void setRemoteTextFontSize(String remoteTextFontSize) { this.remoteTextFontSize = remoteTextFontSize; }
    public void setRemoteTextBold(boolean remoteTextBold) { this.remoteTextBold = remoteTextBold; }
    public void setRemoteTextItalic(boolean remoteTextItalic) { this.remoteTextItalic = remoteTextItalic; }
    public void setRemoteTextUnderline(boolean remoteTextUnderline) { this.remoteTextUnderline = remoteTextUnderline; }
    public void setRemoteApplyToSelectedIndex(String remoteApplyToSelectedIndex) { this.remoteApplyToSelectedIndex = remoteApplyToSelectedIndex; }
    public void setRemoteSelectedLevels(String[] remoteSelectedLevels) { this.remoteSelectedLevels = remoteSelectedLevels; }
}
