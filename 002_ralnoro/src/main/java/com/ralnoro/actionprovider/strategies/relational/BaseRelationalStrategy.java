package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.strategies.BaseActionStrategy;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * Base class of the strategies of the table view actions. The table and its
 * model are dynamic values (filter attributes "table" and "model"); the util
 * object is a {@link RelationalActionUtil}.
 */
public abstract class BaseRelationalStrategy extends BaseActionStrategy {

    public BaseRelationalStrategy() {
        this(true, new RelationalActionUtil());
    }

    public BaseRelationalStrategy(boolean swing, RelationalActionUtil util) {
        super(swing, (util != null) ? util : new RelationalActionUtil());
    }

    protected void initialize() {
        super.initialize();
        addDynamicValueInfo("table", null, null);
        addDynamicValueInfo("model", null, null);
    }

    /**
     * Sets the label of the action from a text with an optional mnemonic
     * marked by '&amp;' ("&amp;Paste"; "&amp;&amp;" is a plain ampersand): the
     * label without the mark, the mnemonic key and its index. The label is
     * fixed (not dynamic).
     */
    protected void setLabelAndMnemonicOnAction(BaseAction action, String text) {
        if (text == null) {
            return;
        }
        StringBuffer label = new StringBuffer(text.length());
        int mnemonicIndex = -1;
        char mnemonic = 0;
        for (int i = 0, n = text.length(); i < n; i++) {
            char c = text.charAt(i);
            if (c == '&' && i + 1 < n) {
                char next = text.charAt(i + 1);
                if (next == '&') {
                    label.append('&');
                    i++;
                    continue;
                }
                if (mnemonicIndex < 0 && !Character.isWhitespace(next)) {
                    mnemonicIndex = label.length();
                    mnemonic = next;
                    continue;
                }
            }
            label.append(c);
        }
        action.putValue(Action.NAME, label.toString());
        action.getAttributeDescriptor(Action.NAME).setSupplementalProperty("DYNAMIC", Boolean.FALSE);
        if (mnemonicIndex >= 0) {
            action.putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.getExtendedKeyCodeForChar(Character.toUpperCase(mnemonic))));
            action.putValue("MnemonicIndex", Integer.valueOf(mnemonicIndex));
            action.getAttributeDescriptor(Action.MNEMONIC_KEY).setSupplementalProperty("DYNAMIC", Boolean.FALSE);
            action.getAttributeDescriptor("MnemonicIndex").setSupplementalProperty("DYNAMIC", Boolean.FALSE);
        }
    }
}
