package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.swing.dataselectors.editors.ExpressionValueEditorInterface;
import com.ralnoro.swing.dataselectors.editors.FilterItemEditorInterface;
import com.ralnoro.swing.dataselectors.editors.PromptValueEditorInterface;
import com.ralnoro.swing.dataselectors.editors.QualifiersEditorInterface;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This interface can be implemented by classes that provide 
 * additional properties associated with an extended FilterModel
 * that contain information and operations associated with
 * the Advanced Filter UI component.
 * This interface does not define how the information is stored
 * but instead defines the property get/set protocol used to access
 * and manipulate the information.
 * 
 * @see AdvancedFilterDefinitionModelInterface
 *
 */

@SASScope("ALL")
public interface AdvancedFilterModelInterface extends AdvancedFilterDefinitionModelInterface {

    String getFilterLabel();
    
    void setFilterLabel(String label);

    String getFilterDescription();
    
    void setFilterDescription(String description);

    SimpleFilterLogicTreeInterface getSelectionTree();
    
    /**
     * Gets the filter logic list.
     * 
     * @return the filter logic list
     */
    FilterLogicListInterface getFilterLogicList();
    
    void setSelectionCursor(int index);

    int getSelectionCursor();
    
    boolean addSelection(FilterLogicTestNodeInterface selection);

    void removeSelection();
    
    int getSelectionCount();
    
    void clear();

    void clear(boolean removeSelectionTree);
    
    // Editor property get/set
    PromptValueEditorInterface getPromptValueEditor();
    
    void setPromptValueEditor(PromptValueEditorInterface editor);

    ExpressionValueEditorInterface getExpressionValueEditor();
    
    void setExpressionValueEditor(ExpressionValueEditorInterface editor);

    FilterItemEditorInterface getFilterItemEditor();
    
    void setFilterItemEditor(FilterItemEditorInterface editor);

    QualifiersEditorInterface getFilterQualifierEditor();
    
    void setFilterQualifierEditor(QualifiersEditorInterface editor);

    // Editor info and change handling.
    
    void setFilterItemEditorInfo(FilterLogicTestNodeInterface selection);

    /**
     * Applies the filter item editor changes to the selection.
     * 
     * @param selection the FilterLogicTestNodeInterface
     * 
     * @return the FilterItemInterface
     */
    FilterItemInterface applyFilterItemEditorChanges(FilterLogicTestNodeInterface selection);
    
    void setFilterQualifierEditorInfo(FilterLogicTestNodeInterface selection);
    
    FilterQualifierInterface applyFilterQualifierEditorChanges(FilterLogicTestNodeInterface selection);
    
    void setPromptValueEditorInfo(FilterLogicTestNodeInterface selection, int valueIndex);

    FilterValueInterface applyPromptValueEditorChanges(FilterLogicTestNodeInterface selection, int valueIndex);
    
    void setExpressionValueEditorInfo(FilterLogicTestNodeInterface selection, int valueIndex);

    /**
     * Applies the expression value editor changes to the selection.
     * 
     * @param selection the FilterLogicTestNodeInterface
     * @param valueIndex the value index
     * 
     * @return the FilterValueInterface
     */
    FilterValueInterface applyExpressionValueEditorChanges(FilterLogicTestNodeInterface selection, int valueIndex);

    // Value queries.
    
    boolean isPromptedValue(Object value);
    
    Map getPromptValueMap();
    
    List getPromptValueList(Object value);
    
    boolean isEditedExpressionValue(Object value);
    
    void cancel();
    
    Locale getLocale();
    
    void setLocale(Locale locale);

    int getMaxOutputObservations();

    void setMaxOutputObservations(int nMax);

    /**
     * Checks to see if the filter test node passed in is valid
     * and throws an exception if not.
     * 
     * @param node a filter test node to be evaluated
     * 
     * @return a boolean indicating if the filter test node is valid
     * 
     * @throws FilterException
     */
    boolean isValidFilter(FilterLogicTestNodeInterface node) throws FilterException;

    /**
     * Returns a true if the value is a user created.
     * 
     * @param value the value to be queried
     * 
     * @return a boolean indicating a user created value
     */
    boolean isUserCreatedValue(Object value);

    /**
     * Returns whether a value is a quoted string.
     * 
     * @param value the value
     * 
     * @return a flag indicating if the string is quoted
     */
    boolean isQuotedValue(Object value);

}
