/*
 * Holds the cascade rules of a query's prompts in the order they were added, ignoring nulls and
 * duplicates. getRuleBasedOn finds the rule driven by a given prompt.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.business.CascadeRule;
import com.ralnoro.iquery.metadata.business.CascadeRuleSet;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The cascades of a query's prompts.
 */
public class CascadeRuleSetImpl implements CascadeRuleSet
{
    private final List _rules = new ArrayList();

    public CascadeRuleSetImpl()
    {
    }

    public void addCascade(CascadeRule rule)
    {
        if (rule != null && !_rules.contains(rule))
            _rules.add(rule);
    }

    public Collection getRules()
    {
        // A copy, so callers cannot add or remove rules through it.
        return new ArrayList(_rules);
    }

    public CascadeRule getRuleBasedOn(PromptDefinitionInterface prompt, PromptValuesInterface promptValues)
    {
        for (Iterator it = _rules.iterator(); it.hasNext();)
        {
            CascadeRule rule = (CascadeRule) it.next();
            // A rule with no driving item counts as driven by a null prompt, so asking for null
            // can return it.
            PromptDefinitionInterface p = rule.getItem() == null ? null : rule.getItem().getPrompt();
            // The first matching rule in insertion order wins; the same object or an equal one
            // matches.
            if (p == prompt || (p != null && p.equals(prompt)))
                return rule;
        }
        return null;
    }
}
