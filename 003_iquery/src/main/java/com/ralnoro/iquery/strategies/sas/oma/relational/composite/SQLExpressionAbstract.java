package com.ralnoro.iquery.strategies.sas.oma.relational.composite;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.impl.IQSystemProperties;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.SelectedItem;
import com.ralnoro.iquery.metadata.expr.AbstractTimeValueExpression;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ExpressionUtil;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.metadata.expr.FunctionCall;
import com.ralnoro.iquery.metadata.expr.MultipleConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.relational.AbstractRelativeTimeValueExpression;
import com.ralnoro.iquery.metadata.expr.relational.CompareWithQueryResultsExpression;
import com.ralnoro.iquery.metadata.expr.relational.ConditionalExpressionAdapter;
import com.ralnoro.iquery.metadata.expr.relational.DataItemFormattingExpression;
import com.ralnoro.iquery.metadata.expr.relational.InQueryResultsExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Contains;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Like;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.Table;
import com.ralnoro.iquery.metadata.serverprop.ConnectionType;
import com.ralnoro.iquery.metadata.serverprop.Function;
import com.ralnoro.iquery.metadata.serverprop.FunctionNameID;
import com.ralnoro.iquery.metadata.serverprop.FunctionSignature;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.strategies.sas.oma.GenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.relational.DataSelectionProcessorAbstract;
import com.ralnoro.iquery.strategies.sas.oma.relational.IndependentExpressionGeneration;
import com.ralnoro.iquery.strategies.sas.oma.relational.saslanguage.FunctionCallOptimizer;
import com.ralnoro.iquery.strategies.sas.oma.sff.composite.SQLSASFFOverriddenExpression;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.iquery.util.impl.MessageFormatter;
import com.ralnoro.prompts.DynamicValueProviderInterface;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinitionInterface;
import com.ralnoro.prompts.definitions.ValueProviderDefinitionInterface;
import com.ralnoro.storage.valueprovider.StaticValueProvider;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.DatePeriod;
import com.ralnoro.util.DateTypes;
import com.ralnoro.util.SupportedSpecialValues;
import com.ralnoro.util.SupportedSpecialValuesInterface;
import com.ralnoro.util.ValueItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Generates SQL text for query expressions. It dispatches on the expression type, expands prompt
 * values, including the special value ALL and date periods, and wraps data items in aggregation,
 * PUT and column suffixes. Subclasses override generateExpressionSQL and delegate the shared cases
 * here.
 */
public abstract class SQLExpressionAbstract extends SQLComponentAbstract {

    private static final String NEWLINE = "\n";

    /**
     * Read once per instance at construction. setExecuteMacroExpressions overrides it.
     */
    private boolean _executeMacroExpressions = IQSystemProperties.isBooleanPropertyEnabled (
            "SASQueryServices.EnableMacroExecOfExpressions");

    /**
     * Boolean.getBoolean is true only when the system property equals "true", case ignored. It is
     * read once per instance at construction.
     */
    private boolean _useAltSyntaxForRelDate = Boolean.getBoolean ( "SASQueryServices.AltRelDateSyntax" );

    /**
     * This constant determines which comparison operator pattern to
     * use when generating SQL for comparisons.
     */
    private static final String COMPARISON_PATTERN = "{0} {1} {2}";

    /**
     * This constant determines which between operator pattern to
     * use when generating SQL for between predicates.
     */
    private static final String BETWEEN_PATTERN = "{0} BETWEEN {1} AND {2}";

    /**
     * This constant determines which between operator pattern to
     * use when generating SQL for between predicates that are
     * negated.
     */
    private static final String NOT_BETWEEN_PATTERN = "NOT ( {0} BETWEEN {1} AND {2} )";

    /**
     * Constant for the character supported by ANSI SQL (and
     * most if not all relational DBMS implementations) as
     * matching any number of characters in a 'like' pattern.
     */
    public static final char SQL_LIKE_MATCH_MANY_CHAR = '%';

    /**
     * Constant for the character supported by ANSI SQL (and
     * most if not all relational DBMS implementations) as
     * matching any one character in a 'like' pattern.
     */
    public static final char SQL_LIKE_MATCH_ONE_CHAR = '_';

    /**
     * Constant for the character supported by ANSI SQL (and
     * most if not all relational DBMS implementations) as
     * the default escape character.
     */
    public static final char SQL_DEFAULT_LIKE_ESCAPE_CHAR = '\\';

    /**
     * Line length after which a new line is started when appending
     * multiple prompt values.
     */
    private int MAX_LINE_SIZE = 600;

    /**
     * This method is responsible for generating the portion of SQL that is
     * generated from the expression attached to this SQL component.  Sub-classes
     * are expected to override this method and do differentiating generation.
     * They can then delegate to this super-class implementation for the complex
     * generation that is same across most components.
     *
     * @param expression  the expression to be generated.
     * @param declareOrReference  the way in which the expression is referred, for example
     *            {@link #EXP_GEN_DECLARATION} or {@link #EXP_GEN_REFERENCE}.
     * @param exprValues  map containing the expressions and their processed
     *            representations; if an expression exists in the map, the associated value
     *            corresponding to it will be used a the processed string.
     * @return  the expression text to be written out.
     * @throws GenerationException  if any error occurs during generation.
     */
    public String generateExpressionSQL (
            ExpressionInterface expression, int declareOrReference, Map exprValues)
    throws GenerationException {
        boolean debug = Logger.isDebugEnabled (this);
        boolean independentExpression = false;
        if (debug) {
            Logger.debug (new StringBuffer ("_generateExpressionSQL(").append (expression)
                    .append (", ").append (declareOrReference).append (")").toString (), this);
        }
        try {
            String returnSQL = null;

            // A null expression is rejected before the exprValues lookup.
            if (expression == null) {
                if (debug) {
                    Logger.debug ("In if condition: expresssion == null", this);
                }
                throw new GenerationException (IQDataServicesResourceBundle.getMessageFormatter (
                        "SQLExpressionAbstract.generateExpressionSQL.InvalidNull.txt"));
            }

            // A precomputed text in exprValues wins over any type-specific generation and is
            // returned without independent-expression mapping. The branches below are tested in
            // order and the first matching type wins, so a type that extends a later-listed type
            // must stay above it.
            if (exprValues != null && exprValues.containsKey (expression)) {
                returnSQL = (String) exprValues.get (expression);
            } else if (expression instanceof AbstractTimeValueExpression) {
                if (debug) {
                    Logger.debug ("In if condition: AbstractTimeValueExpression", this);
                }
                AbstractTimeValueExpression abstractTimeValue =
                    (AbstractTimeValueExpression) expression;
                returnSQL = extractStringFromExpression (abstractTimeValue);
            } else if (expression instanceof AbstractRelativeTimeValueExpression) {
                if (debug) {
                    Logger.debug ("In if condition: AbstractRelativeTimeValueExpression", this);
                }
                // Relative time values and function calls are the only results offered for
                // independent-expression mapping below.
                independentExpression = true;
                AbstractRelativeTimeValueExpression abstractRelativeTimeValue =
                    (AbstractRelativeTimeValueExpression) expression;
                returnSQL = extractStringFromExpression (abstractRelativeTimeValue,
                        declareOrReference, exprValues);
            } else if (expression instanceof SimpleConditionalExpression_Comparison) {
                if (debug) {
                    Logger.debug ("In if condition: SimpleConditionalExpression_Comparison", this);
                }
                SimpleConditionalExpression_Comparison comparison =
                    (SimpleConditionalExpression_Comparison) expression;
                returnSQL = extractStringFromExpression (declareOrReference, comparison, exprValues);
            } else if (expression instanceof SimpleConditionalExpression_Between) {
                if (debug) {
                    Logger.debug ("In if condition: SimpleConditionalExpression_Between", this);
                }
                SimpleConditionalExpression_Between between =
                    (SimpleConditionalExpression_Between) expression;
                returnSQL = extractStringFromExpression (declareOrReference, between, exprValues);
            } else if (expression instanceof SimpleConditionalExpression_Like) {
                if (debug) {
                    Logger.debug ("In if condition: SimpleConditionalExpression_Like", this);
                }
                SimpleConditionalExpression_Like comparison =
                    (SimpleConditionalExpression_Like) expression;
                returnSQL = extractStringFromExpression (declareOrReference, comparison, exprValues);
            } else if (expression instanceof SimpleConditionalExpression_Contains) {
                if (debug) {
                    Logger.debug ("In if condition: SimpleConditionalExpression_Contains", this);
                }
                SimpleConditionalExpression_Contains comparison =
                    (SimpleConditionalExpression_Contains) expression;
                returnSQL = extractStringFromExpression (declareOrReference, comparison, exprValues);
            } else if (expression instanceof SimpleConditionalExpression_In) {
                if (debug) {
                    Logger.debug ("In if condition: SimpleConditionalExpression_In", this);
                }
                SimpleConditionalExpression_In in = (SimpleConditionalExpression_In) expression;
                returnSQL = extractStringFromExpression (declareOrReference, in, exprValues);
            } else if (expression instanceof SimpleConditionalExpression_TestForNull) {
                if (debug) {
                    Logger.debug (
                            "In if condition: SimpleConditionalExpression_TestForNull", this);
                }
                SimpleConditionalExpression_TestForNull testForNull =
                    (SimpleConditionalExpression_TestForNull) expression;
                returnSQL = extractStringFromExpression (declareOrReference, testForNull,
                        exprValues);
            } else if (expression instanceof Prompt) {
                if (debug) {
                    Logger.debug ("In if condition: Prompt", this);
                }
                Prompt prompt = (Prompt) expression;
                returnSQL = extractStringFromExpression (prompt);
            } else if (expression instanceof ConstantExpression) {
                if (debug) {
                    Logger.debug ("In if condition: ConstantExpression", this);
                }
                ConstantExpression constant = (ConstantExpression) expression;
                returnSQL = extractStringFromExpression (constant);
            } else if (expression instanceof CompoundConditionalExpression) {
                if (debug) {
                    Logger.debug ("In if condition: CompoundConditionalExpression", this);
                }
                CompoundConditionalExpression conditional =
                    (CompoundConditionalExpression) expression;
                returnSQL = extractStringFromExpression (declareOrReference, conditional, exprValues);
            } else if (expression instanceof MultipleConditionalExpression) {
                if (debug) {
                    Logger.debug ("In if condition: MultipleConditionalExpression", this);
                }
                MultipleConditionalExpression conditional =
                    (MultipleConditionalExpression) expression;
                returnSQL = extractStringFromExpression (declareOrReference, conditional,
                        exprValues);
            } else if (expression instanceof ResourceAwareStringExpression) {
                if (debug) {
                    Logger.debug ("In if condition: ResourceAwareStringExpression", this);
                }
                ResourceAwareStringExpression rase = (ResourceAwareStringExpression) expression;
                returnSQL = extractStringFromExpression (rase, exprValues);
            } else if (expression instanceof ConditionalExpressionAdapter) {
                if (debug) {
                    Logger.debug ("In if condition: StringConditionalExpression", this);
                }
                ConditionalExpressionAdapter cea = (ConditionalExpressionAdapter) expression;
                returnSQL = extractStringFromExpression (declareOrReference, cea, exprValues);
            } else if (expression instanceof StringExpression) {
                if (debug) {
                    Logger.debug ("In if condition: StringExpression", this);
                }
                StringExpression string = (StringExpression) expression;
                returnSQL = extractStringFromExpression (string);
            } else if (expression instanceof FunctionCall) {
                if (debug) {
                    Logger.debug ("In if condition: FunctionCall", this);
                }
                independentExpression = true;
                FunctionCall call = (FunctionCall) expression;
                returnSQL = extractStringFromExpression (call, exprValues);
                if (expression.getExpressionType () == 4
                        && _useAltSyntaxForRelDate) {
                    // With the alternative relative-date syntax on, a call of expression type 4 is
                    // wrapped so the query builds a quoted literal from its put(...,date9.) text
                    // followed by d. Example: F(x) becomes "'" || put(F(x),date9.) || "'d".
                    returnSQL = new StringBuffer ("\"'\" || put(")
                        .append (returnSQL).append (",date9.) || \"'d\"")
                        .toString ();
                }
            } else if (expression instanceof DataItem) {
                if (debug) {
                    Logger.debug ("In if condition: DataItem", this);
                }
                DataItem item = (DataItem) expression;
                // Data items go through _generateDataItem, which may replace a referenced item
                // with its select-list alias.
                returnSQL = _generateDataItem (item, declareOrReference, exprValues);
            } else if (expression instanceof Column) {
                if (debug) {
                    Logger.debug ("In if condition: Column", this);
                }
                Column column = (Column) expression;
                returnSQL = extractStringFromExpression (column);
            } else if (expression instanceof DataItemFormattingExpression) {
                if (debug) {
                    Logger.debug ("In if condition: DataItemFormattingExpression", this);
                }
                DataItemFormattingExpression itemExpression =
                    (DataItemFormattingExpression) expression;
                returnSQL = extractStringFromExpression (declareOrReference, itemExpression,
                        exprValues);
            } else if (expression instanceof CompareWithQueryResultsExpression) {
                if (debug) {
                    Logger.debug ("In if condition: CompareWithQueryResultsExpression", this);
                }
                CompareWithQueryResultsExpression itemExpression =
                    (CompareWithQueryResultsExpression) expression;
                returnSQL = extractStringFromExpression (declareOrReference, itemExpression,
                        exprValues);
            } else if (expression instanceof InQueryResultsExpression) {
                if (debug) {
                    Logger.debug ("In if condition: InQueryResultsExpression", this);
                }
                InQueryResultsExpression itemExpression = (InQueryResultsExpression) expression;
                returnSQL = extractStringFromExpression (declareOrReference, itemExpression, exprValues);
            } else if (expression instanceof FractionOfTotalExpression) {
                if (debug) {
                    Logger.debug ("In if condition: Invalid FractionOfTotalExpression usage", this);
                }
                // A FractionOfTotalExpression is only supported as the expression
                // of a data item.
                throw new GenerationException (
                        new StringBuffer ("Fraction of total expression encountered other")
                        .append (" than as a expression of a data item.  FoT Expr=")
                        .append (expression).toString ());
            } else {
                if (debug) {
                    Logger.debug ("In if condition: GenerationException", this);
                }
                // Unknown expression types fail with the class name in the message.
                throw new GenerationException (IQDataServicesResourceBundle.getMessageFormatter (
                        "SQLComponentAbstract._generateExpressionSQL.UnknownExpression.fmt.txt",
                        new Object[] { expression.getClass ().getName () }));
            }

            // Mapping applies only when macro execution or the alternative relative-date syntax is
            // enabled. A missing processor or generator leaves the text unmapped rather than
            // failing.
            if (((_executeMacroExpressions || _useAltSyntaxForRelDate) && independentExpression)) {
                DataSelectionProcessorAbstract dsproc = getDataSelectionProcessor ();

                if (dsproc != null) {
                    IndependentExpressionGeneration ieg =
                        dsproc.getIndependentExpressionGenerator ();
                    if (ieg != null) {
                        if (ieg.isReplaceable (expression)) {
                            // The text is replaced with whatever addMapping returns. Text that ieg
                            // already reports as mapped is left unchanged, so it is not registered
                            // again.
                            if (!ieg.isMappedTo (returnSQL))
                                returnSQL = ieg.addMapping (expression, returnSQL);
                        }
                    } else {
                        if (debug) {
                            Logger.debug ("Null IndependentExpressionGeneration specified", this);
                        }
                    }
                } else {
                    if (debug) {
                        Logger.debug ("Null DataSelectionProcessor specified", this);
                    }
                }
            }

            return returnSQL.toString ();
        } catch (MetadataException e) {
            if (debug) {
                Logger.debug (
                        "The following exception was found while trying to generate SQL",
                        this, e);
            }

            // A MetadataException is wrapped with no extra message.
            throw new GenerationException (e, null);
        }
    }

    /**
     * Returns a string representing a dbms generated data item.
     *
     * @param item  the item, note actions will not be generated.
     * @param declareOrReference whether we're refering to the item or declaring it,
     * this affects how the item is formatted.
     * @param exprValues the map of expression and their processed values.
     * @return the dbms items representing the data item.
     * @throws InvalidIDException if metamodel objects aren't found.
     * @throws MetadataException if any metadata errors occur.
     * @throws GenerationException if any errors occur generating SQL.
     */
    protected String extractStringFromExpression (int declareOrReference, DataItem item, Map exprValues)
    throws InvalidIDException, MetadataException, GenerationException {
        String dbmsString = _generateDataItem (item, declareOrReference, exprValues);

        return dbmsString;
    }

    /**
     * Returns a string representing a dbms generated function call.
     *
     * @param call the function call to construct a string representation of.
     * @return the dbms function call.
     * @throws GenerationException if any errors occur in generation SQL.
     */
    protected String extractStringFromExpression (FunctionCall call, Map exprValues)
    throws GenerationException, MetadataException {
        Function function = call.getFunction ();
        // Replaceable functions go through FunctionCallOptimizer, which may generate a different
        // form than the signature template.
        if (FunctionCallOptimizer.isReplaceable (function)) {
            FunctionCallOptimizer optimizer = new FunctionCallOptimizer (this, call);
            return optimizer.extractString (exprValues);
        } else {
            return extractString (call, exprValues);
        }
    }

    /**
     * Template-based generation with no forced formatting on any argument.
     */
    public String extractString (FunctionCall call, Map exprValues)
    throws GenerationException, MetadataException {
        List args = call.getArguments ();
        Function function = call.getFunction ();

        return extractString (function, args, exprValues, false, false);
    }

    /**
     * Extract the function call syntax with the corresponding arguments replaced
     * into the syntax.
     * @param function the function.
     * @param args the arguments replacing the parameters, the arguments must follow the order
     * of parameters in the function signature.
     * @param exprValues the map of expression and their processed values.
     * @param applyForcedFormattingToFirstParmAsNeeded If true, and if the first argument is a DataItem,
     * then apply, as needed, formatting-forced based representation to the first argument.
     * @param formattingForcedOverrideValue The override value of formatting forced. This value determines
     * if the data item's value will be formatted or not. The actual value generated for the data item
     * though depends on the applyForcedFormattingToFirstParmAsNeeded value. For e.g., if applyForcedFormattingToFirstParmAsNeeded
     * is set to true and formattingForcedOverrideValue is set to true, then the data item value will be formatted. However,
     * it is possible that the formatted data item value generated could be the same or different in value compared to the
     * unformatted value.
     * @return the function text with the arguments filled in the appropriate placeholders.
     * @throws GenerationException if any errors occur in generation SQL.
     * @throws MetadataException in case of unrecoverable errors accessing metadata resources.
     */
    private String extractString (Function function, List args, Map exprValues,
            boolean applyForcedFormattingToFirstParmAsNeeded, boolean formattingForcedOverrideValue)
    throws GenerationException, MetadataException {
        // The signature is chosen from the actual arguments. No compatible signature, or one
        // without a template for these arguments, is an error that lists the arguments.
        FunctionSignature signature = function.getCompatibleSignature (args);
        if (signature != null) {
            // canParenWrap puts the whole call in parentheses. For example, a template {0} + {1}
            // becomes ({0} + {1}).
            boolean canWrap = signature.canParenWrap ();

            String template = signature.getSyntaxTemplateFor (args);
            if (template != null) {
                String dbmsString = extractString (function, template, args, exprValues,
                        applyForcedFormattingToFirstParmAsNeeded, formattingForcedOverrideValue, canWrap);
                return dbmsString;
            }
        }
        MessageFormatter argsMsg = new ArrayMessageFormatter (0, args.toArray (new Object[args.size ()]));

        throw new GenerationException (IQDataServicesResourceBundle.getMessageFormatter (
                "SQLExpressionAbstract.extractString.NoFunctionSignature.fmt.txt",
                new Object[] { function, argsMsg }));
    }

    /**
     * Extract the function call syntax with the corresponding arguments replaced
     * into the syntax.
     * @param context the context used in the message.
     * @param template the message format template.
     * @param args the arguments replacing the parameters, the arguments must follow the order
     * of parameters in the function signature.
     * @param exprValues the map of expression and their processed values.
     * @param applyForcedFormattingToFirstParmAsNeeded If true, and if the first argument is a DataItem,
     * then apply, as needed, formatting-forced based representation to the first argument.
     * @param formattingForcedOverrideValue The override value of formatting forced. This value determines
     * if the data item's value will be formatted or not. The actual value generated for the data item
     * though depends on the applyForcedFormattingToFirstParmAsNeeded value. For e.g., if applyForcedFormattingToFirstParmAsNeeded
     * is set to true and formattingForcedOverrideValue is set to true, then the data item value will be formatted. However,
     * it is possible that the formatted data item value generated could be the same or different in value compared to the
     * unformatted value.
     * @param canWrap whether to wrap the function call or not.
     * @return the function text with the arguments filled in the appropriate placeholders.
     * @throws GenerationException if any errors occur in generation SQL.
     * @throws MetadataException in case of unrecoverable errors accessing metadata resources.
     */
    private String extractString (Object context, String template, List args, Map exprValues,
            boolean applyForcedFormattingToFirstParmAsNeeded, boolean formattingForcedOverrideValue, boolean canWrap)
    throws GenerationException, MetadataException {
        String[] argsSQL = new String[args.size ()];
        for (int index = 0; index < args.size (); index++) {
            ExpressionInterface expr = (ExpressionInterface) args.get (index);
            // Only the first argument gets the forced formatting override, and only when it is a
            // data item.
            if (index == 0 && applyForcedFormattingToFirstParmAsNeeded && expr instanceof DataItem) {
                argsSQL[index] = generateFormattingForcedOverriddenSQL (expr, EXP_GEN_DECLARATION_SHORT,
                        exprValues, applyForcedFormattingToFirstParmAsNeeded, formattingForcedOverrideValue, true);
            } else {
                if (expr instanceof Prompt) {
                    // The special value ALL cannot be passed as a function argument.
                    if (returnsSpecialValuesALL (expr)) {
                        Object[] msgArgs = { context };
                        MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter (
                                "SQLExpressionAbstract.SpecialValuesNotSupported.fmt.txt", msgArgs);
                        throw new GenerationException (msg);
                    }

                    // Date periods are not split here. Only the first prompt value fills the
                    // placeholder, and further values are dropped.
                    List promptValues = extractString ((Prompt) expr, false);
                    // With no values, this placeholder's argument stays null.
                    if (promptValues.size () >= 1) {
                        argsSQL[index] = (String) promptValues.get (0);
                    }
                } else {
                    argsSQL[index] = _generateExpressionSQL (expr, EXP_GEN_DECLARATION_SHORT, exprValues);
                }
            }
        }
        String pattern = canWrap
        ? new StringBuffer ("(").append (template).append (")").toString ()
                : template;
        // Generated texts are passed as MessageFormat arguments, so quotes inside them are kept as
        // is; only the template's own text follows MessageFormat quoting rules. Example:
        // SUBSTR({0},{1}) with t.x and 2 gives SUBSTR(t.x,2).
        String dbmsString = MessageFormat.format (pattern, (Object[]) argsSQL);

        return dbmsString;
    }

    /**
     * Returns a string representation of the supplied resource aware expression.
     *
     * @param expression the resource aware string expression.
     * @param exprValues a Map of expressions and their corresponding SQL values.
     * @return the string representation.
     * @throws GenerationException if an error occurs while generating the string representation.
     * @throws MetadataException if an error occurs while looking up the resource.
     */
    protected String extractStringFromExpression (ResourceAwareStringExpression expression, Map exprValues)
    throws GenerationException, MetadataException {
        Map resourceMap = new HashMap ();
        // Each business model resource in the text gets a replacement. Expressions get their
        // generated SQL and data source tables get their correlation name; other resources get no
        // entry.
        Iterator resources = expression.getResources (BusinessModelResource.class, 0).iterator ();
        while (resources.hasNext ()) {
            BusinessModelResource resource = (BusinessModelResource) resources.next ();
            if (resource instanceof ExpressionInterface) {
                ExpressionInterface expr = (ExpressionInterface) resource;
                resourceMap.put (resource, generateExpressionSQL (expr, EXP_GEN_DECLARATION_SHORT, exprValues));
            } else if (resource instanceof DataSourceTable) {
                DataSourceTable table = (DataSourceTable) resource;
                resourceMap.put (resource, m_joinGenerator.getCorrelatedTableName (table));
            }
        }

        // The surrounding spaces and parentheses keep the inserted text from binding with adjacent
        // operators.
        return new StringBuffer (" ( ").append (expression.getText (resourceMap)).append (" ) ").toString ();
    }

    /**
     * Returns a string representing a dbms generated conditional expression adapter (which basically represents negation)
     *
     * @param expression security adapted expression.
     * @param exprValues a Map of expressions and their corresponding SQL values.
     * @return the string representation of the negation conditional.
     * @throws GenerationException if an error occurs while generating the string representation.
     */
    protected String extractStringFromExpression (int declareOrReference, ConditionalExpressionAdapter expression,
            Map exprValues)
    throws GenerationException {
        StringBuffer dbmsStringStringBuffer = new StringBuffer ();

        boolean isNegated = expression.isNegated ();
        ExpressionInterface innerExpr = expression.getExpression ();

        dbmsStringStringBuffer.append (generateExpressionSQL (innerExpr, declareOrReference, exprValues));
        // Negation is added by inserting at the front, as in NOT ( a = 1 ).
        if (isNegated) {
            dbmsStringStringBuffer.insert (0, "NOT ( ");
            dbmsStringStringBuffer.append (" )");
        }

        return (dbmsStringStringBuffer.toString ());
    }


    /**
     * Returns a string representing a dbms generated time value expression.
     * @param abstractTimeValue the abstract time value to create a string representation.
     * @return the dbms string representing the time value.
     * @throws MetadataException if metadata related info is required to create the string
     * representation.
     */
    protected String extractStringFromExpression (AbstractTimeValueExpression abstractTimeValue)
    throws MetadataException {
        String dbmsString = abstractTimeValue.generateQueryText (_dataSelection, ConnectionType.IOM);
        return dbmsString;
    }

    /**
     * Returns a string representing a dbms generated relative time value expression.
     *
     * @param abstractRelativeTimeValue the relative time value.
     * @param exprValues map of 'expressions' to corresponding dbms representation, where the values
     * of the map represent the expression used in String form.
     * @return the dbms string representing the time value.
     * @throws GenerationException if problems occur generating components of the time value expression.
     */
    protected String extractStringFromExpression (AbstractRelativeTimeValueExpression abstractRelativeTimeValue,
            int declareOrReference, Map exprValues)
    throws MetadataException, GenerationException {
        ExpressionInterface shiftFromExpr = abstractRelativeTimeValue.getShiftingFrom ();

        // The shifting-from expression is generated first, in short declaration form, and passed
        // in as text.
        String shiftFromValue = generateExpressionSQL (shiftFromExpr,
                EXP_GEN_DECLARATION_SHORT, exprValues);
        String dbmsString = abstractRelativeTimeValue.generateQueryText (
                _dataSelection, ConnectionType.IOM, shiftFromValue);

        return dbmsString;
    }

    /**
     * Returns a string representing a dbms generated comparison expression.
     *
     * @param comparison the comparison.
     * @param exprValues the reference/declaration map.
     * @return the dbms comparison.
     * @throws GenerationException if any errors occur generating SQL.
     * @throws MetadataException if any metamodel specific errors occur.
     */
    protected String extractStringFromExpression (int declareOrReference,
            SimpleConditionalExpression_Comparison comparison, Map exprValues)
    throws MetadataException, GenerationException {
        StringBuffer dbmsStringStringBuffer = new StringBuffer ();

        ExpressionInterface left = comparison.getLeftExpression ();
        ExpressionInterface right = comparison.getRightExpression ();
        ComparisonOperator operator = comparison.getComparisonOperator ();

        // Throw exception if left expression is a prompted date range
        if (isPromptedRange (left)) {
            // A prompted range is accepted only on the right side. On the left it is an error.
            String msg = IQDataServicesResourceBundle.getStringResource (
                    "SQLExpressionAbstract.ComparisonGeneration.InvalidLeftExpressionDatePeriod.txt");
            throw new GenerationException (msg);
        }

        // Only the left side honours the comparison's forced formatting override. The right side
        // is generated normally.
        String strLeft = generateExpressionSQL (left, declareOrReference, exprValues,
                comparison.isFormattingForcedOverridden (),
                comparison.getFormattingForcedOverrideValue ());

        // The operator is checked only after the left operand is generated, so errors from the
        // left side are reported first.
        if (operator == null) {
            throw new GenerationException (IQDataServicesResourceBundle.getMessageFormatter (
                    "SQLExpressionAbstract.generateExpressionSQL.InvalidNull.txt"));
        } else {
            // For a plain right operand, the special value ALL is allowed only with '=', where it
            // becomes an always-true predicate.
            if (!isPromptedRange (right)) {
                if (returnsSpecialValuesALL (right)) {
                    if (operator.equals (ComparisonOperator.COMPARE_EQ)) {
                        /*
                         * Forming the SQL syntax for COMPARE_EQ relation for:
                         * WHERE <prompted-expression> = ALL
                         * prompted-expression return special value ALL
                         */
                        dbmsStringStringBuffer.append ("1=1");
                        dbmsStringStringBuffer.append (generateSQLComment (new StringBuffer (strLeft).append (" = ALL").toString ()));
                    } else {
                        Object[] msgArgs = { comparison };
                        MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter (
                                "SQLExpressionAbstract.SpecialValuesNotSupported.fmt.txt", msgArgs);
                        throw new GenerationException (msg);
                    }
                } else {
                    dbmsStringStringBuffer.append (MessageFormat.format (COMPARISON_PATTERN,
                            strLeft, operator, generateExpressionSQL (right, declareOrReference, exprValues)));
                }
            } else { // if (!isPromptedRange(right)) ... else

                // Range prompt values arrive as generated SQL text. A date period contributes its
                // start and then its end.
                List rangeValues = extractString ((Prompt) right, true);
                // A single value needs no range logic and gives a plain x op v.
                if (rangeValues.size () == 1) {
                    Object strRight = rangeValues.get (0);
                    dbmsStringStringBuffer.append (MessageFormat.format (COMPARISON_PATTERN,
                            strLeft, operator, strRight));
                } else {
                    // '=' and '<>' against several values become a BETWEEN over their bounds,
                    // which is negated for '<>'.
                    if (operator.equals (ComparisonOperator.COMPARE_EQ) ||
                            operator.equals (ComparisonOperator.COMPARE_NEQ)) {
                        /*
                         * Forming the SQL syntax for COMPARE_EQ relation for:
                         * WHERE <expression> = <prompted-expression>
                         * prompted-expression return list of values
                         */
                        String lowerBounds, upperBounds;
                        // Bounds come from Min and Max, except for expression type 3 or exactly
                        // two values. In those cases the first and last values are taken as lower
                        // and upper bound, in the order given. Example: a period yielding s and e
                        // gives x BETWEEN s AND e. Without a DescripStatMin/Max server function,
                        // values v1, v2 and v3 give x BETWEEN Min(v1,v2,v3) AND Max(v1,v2,v3).
                        if (right.getExpressionType () != 3 && rangeValues.size () != 2) {
                            // Convert list of string values to list of ConstantExpression objects
                            for (int index = 0; index < rangeValues.size (); index++) {
                                // The already generated text is wrapped as constants so the
                                // function generator can take it as arguments. For types other
                                // than 3, a constant's value is written back unchanged, so the
                                // text is not quoted twice.
                                ConstantExpression cExp = new ConstantExpression ((String) rangeValues.get (index),
                                        right.getExpressionType ());
                                rangeValues.set (index, cExp);
                            }
                            lowerBounds = generateNonAggregateFunction ("Min", "DescripStatMin",
                                    declareOrReference, exprValues, rangeValues);
                            upperBounds = generateNonAggregateFunction ("Max", "DescripStatMax",
                                    declareOrReference, exprValues, rangeValues);
                        } else {
                            lowerBounds = (String) rangeValues.get (0);
                            upperBounds = (String) rangeValues.get (rangeValues.size () - 1);
                        }
                        dbmsStringStringBuffer.append (generateBetweenPredicate (
                                (operator.equals (ComparisonOperator.COMPARE_NEQ)),
                                strLeft, lowerBounds, upperBounds));
                    } else { // if (operator.equals(ComparisonOperator.COMPARE_EQ)) ... else
                        String strRight;
                        // Values of type 3 get no Min/Max reduction. The first value stands for
                        // the lower bound and the last for the upper bound, in prompt order.
                        if (right.getExpressionType () != 3) {

                            /*
                             * Forming the SQL syntax for the remaining comparison operators for:
                             * WHERE <expression> {>, <, <=, >=} <prompted-expression>
                             * prompted-expression return list of values
                             */
                            // Convert list of string values to list of ConstantExpression objects
                            for (int index = 0; index < rangeValues.size (); index++) {
                                ConstantExpression cExp = new ConstantExpression ((String) rangeValues.get (index),
                                        right.getExpressionType ());
                                rangeValues.set (index, cExp);
                            }

                            // '<' and '>=' compare with the lower bound, while '>' and '<='
                            // compare with the upper bound. Example: '>=' over the values 3, 7 and
                            // 5 gives x >= Min(3,7,5).
                            if (operator.equals (ComparisonOperator.COMPARE_LT) ||
                                    operator.equals (ComparisonOperator.COMPARE_GE)) {
                                strRight = generateNonAggregateFunction ("Min", "DescripStatMin",
                                        declareOrReference, exprValues, rangeValues);
                            } else {
                                strRight = generateNonAggregateFunction ("Max", "DescripStatMax",
                                        declareOrReference, exprValues, rangeValues);
                            }
                        } else if (operator.equals (ComparisonOperator.COMPARE_LT) ||
                                operator.equals (ComparisonOperator.COMPARE_GE)) {

                            // For "<" or ">=" use the first of the prompt values
                            strRight = (String) rangeValues.get (0);
                        } else { // for other operators (>, <=)

                            // For ">" or "<=" use the last of the prompt values
                            strRight = (String) rangeValues.get (rangeValues.size () - 1);
                        }

                        // Every multi-value ordering comparison ends up as one binary comparison
                        // against a single bound.
                        dbmsStringStringBuffer.append (MessageFormat.format (COMPARISON_PATTERN,
                                strLeft, operator, strRight));
                    } // if (operator.equals(ComparisonOperator.COMPARE_EQ)) ... else ...
                } // if (rangeValues.size() == 1) ... else ...
            } // if (!isPromptedRange(right)) ... else ...

            // Negation wraps the whole generated predicate, including a BETWEEN form or a 1=1
            // form.
            if (comparison.isNegated ()) {
                dbmsStringStringBuffer.insert (0, "NOT ( ");
                dbmsStringStringBuffer.append (" )");
            }
        } // if (operator == null) ... else

        String dbmsString = dbmsStringStringBuffer.toString ();
        return dbmsString;
    }

    /**
     * Generate the formatting forced based representation if applicable. Otherwise generate the
     * default representation of the expression.
     * @param expression the expression.
     * @param declareOrReference the declare or reference value of the expression.
     * @param exprValues the map of expression and their processed values.
     * @param isFormattingForcedOverridden If true, then uses the formattingForcedOverrideValue to
     * determine if the data item's value will be formatted or not. The actual value generated depends
     * on the applyForcedFormattingToFirstParmAsNeeded value. For e.g., if applyForcedFormattingToFirstParmAsNeeded
     * is set to true and formattingForcedOverrideValue is set to true, then the data item value will be formatted.
     * However, it is possible that the formatted data item value generated could be the same or different in
     * value compared to the unformatted value.
     * @param formattingForcedOverrideValue The override value of formatting forced. This value determines
     * if the data item's value will be formatted or not. The actual value generated for the data item
     * though depends on the applyForcedFormattingToFirstParmAsNeeded value. For e.g., if applyForcedFormattingToFirstParmAsNeeded
     * is set to true and formattingForcedOverrideValue is set to true, then the data item value will be formatted. However,
     * it is possible that the formatted data item value generated could be the same or different in value compared to the
     * unformatted value.
     * @param isCharacterFormattedWhenNoFormat If true, and the data item is of type character (or string), indicates
     * that the user requested that its value be "formatted" even though there is no "unformatted value". In this
     * case, ignore the user request to format this data item value.
     * @return the formatting forced overridden SQL.
     * @throws GenerationException if any errors occur in generation SQL.
     */
    private String generateFormattingForcedOverriddenSQL (
            ExpressionInterface expression, int declareOrReference, Map exprValues,
            boolean isFormattingForcedOverridden, boolean formattingForcedOverrideValue,
            boolean isCharacterFormattedWhenNoFormat) throws GenerationException {

        // The overriding generator shares this component's join generator,
        // data selection, SQL factory and data selection processor.
        SQLExpressionAbstract unformattedExpression =
            new SQLSASFFOverriddenExpression (isFormattingForcedOverridden,
                    formattingForcedOverrideValue, isCharacterFormattedWhenNoFormat);
        // A new generator is built on each call, so the override applies only to this expression
        // and what it generates beneath it.
        unformattedExpression.setJoinGenerator (m_joinGenerator);
        unformattedExpression.setDataSelection (_dataSelection);
        unformattedExpression.setSQLFactory (getSQLFactory ());
        unformattedExpression.setDataSelectionProcessor (getDataSelectionProcessor ());
        return unformattedExpression.generateExpressionSQL (expression, declareOrReference, exprValues);
    }

    /**
     * Generates a BETWEEN predicate. A missing bound turns it into an equality, prompted ranges
     * are pooled into one list of bound values, and equal bounds collapse to '='.
     */
    protected String extractStringFromExpression (int declareOrReference,
            SimpleConditionalExpression_Between between, Map exprValues)
    throws MetadataException, GenerationException {

        ExpressionInterface whatToCompare = between.getWhatToCompare ();

        // Throw exception if whatToCompare expression is a prompted date range
        if (isPromptedRange (whatToCompare)) {
            String msg = IQDataServicesResourceBundle.getStringResource (
                    "SQLExpressionAbstract.ComparisonGeneration.InvalidLeftExpressionDatePeriod.txt");
            throw new GenerationException (msg);
        }

        String strWhatToCompare = generateExpressionSQL (whatToCompare, declareOrReference, exprValues,
                between.isFormattingForcedOverridden (), between.getFormattingForcedOverrideValue ());
        ExpressionInterface left = between.getLeftExpression ();
        ExpressionInterface right = between.getRightExpression ();
        String result = null;

        if (left != null && right != null) {
            // When either bound is a range prompt, the values from both sides are pooled. A prompt
            // side adds one value, or two for a date period, and any other side adds its one
            // generated value.
            if (isPromptedRange (left) || isPromptedRange (right)) {

                List rangeValues = new ArrayList ();
                if (left instanceof Prompt) {
                    rangeValues.addAll (extractString ((Prompt) left, true));
                } else {
                    rangeValues.add (generateExpressionSQL (left, declareOrReference, exprValues));
                }

                if (right instanceof Prompt) {
                    rangeValues.addAll (extractString ((Prompt) right, true));
                } else {
                    rangeValues.add (generateExpressionSQL (right, declareOrReference, exprValues));
                }

                String lowerBounds, upperBounds;
                // Only the left bound's expression type decides how the pooled values are reduced.
                if (left.getExpressionType () != 3) {

                    // Exactly two values are taken as lower and upper bound in order, and more are
                    // reduced with Min and Max. Example: a left period (s, e) and a right constant
                    // c give BETWEEN Min(s,e,c) AND Max(s,e,c).
                    if (rangeValues.size () == 2) {
                        lowerBounds = (String) rangeValues.get (0);
                        upperBounds = (String) rangeValues.get (1);
                    } else {
                        // Convert list of string values to list of ConstantExpression objects
                        for (int index = 0; index < rangeValues.size (); index++) {
                            // Same wrapping as in the comparison case, using the left bound's
                            // expression type.
                            ConstantExpression cExp = new ConstantExpression ((String) rangeValues.get (index),
                                    left.getExpressionType ());
                            rangeValues.set (index, cExp);
                        }
                        // Min(left, right) to find lower-bounds
                        lowerBounds = generateNonAggregateFunction ("Min", "DescripStatMin",
                                declareOrReference, exprValues, rangeValues);

                        // Max(left, right) to find upper-bounds
                        upperBounds = generateNonAggregateFunction ("Max", "DescripStatMax",
                                declareOrReference, exprValues, rangeValues);
                    }
                } else { // if (left.getExpressionType() != 3)

                    // For type 3 there is no Min/Max reduction, so at least two values are
                    // required. The first and last values become the bounds.
                    if (rangeValues.size () < 2) {
                        String msg = IQDataServicesResourceBundle.getStringResource (
                                "SQLExpressionAbstract.BetweenGeneration.RequireTwoArguments.txt");
                        throw new GenerationException (msg);
                    }

                    lowerBounds = (String) rangeValues.get (0);
                    upperBounds = (String) rangeValues.get (rangeValues.size () - 1);
                }

                result = generateBetweenPredicate (between.isNegated (), strWhatToCompare, lowerBounds,
                        upperBounds);
            } else { // if (isPromptedRange(left) || isPromptedRange(right)) ... else

                // Outside the range path, the special value ALL is not supported on either bound.
                if (returnsSpecialValuesALL (left) || returnsSpecialValuesALL (right)) {
                    Object[] msgArgs = { between };
                    MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter (
                            "SQLExpressionAbstract.SpecialValuesNotSupported.fmt.txt", msgArgs);
                    throw new GenerationException (msg);
                }

                result = generateBetweenPredicate (between.isNegated (), strWhatToCompare,
                        generateExpressionSQL (left, declareOrReference, exprValues),
                        generateExpressionSQL (right, declareOrReference, exprValues));
            }
        } else {
            /*
             * If only one bound is specified, generate an equality comparison
             * against that bound.
             */

            ExpressionInterface rightOfEq = null;
            // Whichever bound is present becomes the right side of an '=' comparison.
            if (left != null) {
                rightOfEq = left;
            } else {
                rightOfEq = right;
            }

            // The synthesized comparison carries over negation and forced formatting. It goes back
            // through generateExpressionSQL, so the comparison's ALL and range handling applies to
            // the single bound.
            SimpleConditionalExpression_Comparison sceq = new SimpleConditionalExpression_Comparison ();
            sceq.setIsNegated (between.isNegated ());
            sceq.setLeftExpression (whatToCompare);
            sceq.setComparisonOperator (ComparisonOperator.COMPARE_EQ);
            sceq.setRightExpression (rightOfEq);
            sceq
            .setFormattingForcedOverridden (between.isFormattingForcedOverridden ());
            sceq.setFormattingForcedOverrideValue (between
                    .getFormattingForcedOverrideValue ());

            result = generateExpressionSQL (sceq, declareOrReference, exprValues);
        }

        return result;
    }

    /**
     * The forced formatting override applies only to data items. Other expressions ignore it.
     */
    private String generateExpressionSQL (ExpressionInterface expression,
            int declareOrReference, Map exprValues, boolean formattingForcedOverridden,
            boolean formattingForcedOverrideValue) throws GenerationException {
        String strWhatToCompare;
        if (formattingForcedOverridden && expression instanceof DataItem) {
            strWhatToCompare = generateFormattingForcedOverriddenSQL (expression, declareOrReference,
                    exprValues, formattingForcedOverridden, formattingForcedOverrideValue, true);
        } else {
            strWhatToCompare = generateExpressionSQL (expression, declareOrReference, exprValues);
        }
        return strWhatToCompare;
    }

    /**
     * Builds x BETWEEN lo AND hi, or NOT ( x BETWEEN lo AND hi ) when negated. The lower bound
     * must not be null, since equals is called on it.
     */
    private String generateBetweenPredicate (boolean isNegated, String left, String lowerBound,
            String upperBound) {
        String result = null;

        /*
         * When both bounds are equal, generate a comparison with operator = (or ~= when
         * negated) instead of a BETWEEN predicate.
         */
        if (lowerBound.equals (upperBound)) {
            // Bounds are compared as generated text. '5' and '5' give x = 5, or the not-equal
            // operator when negated, while '5' and '5.0' still give a BETWEEN.
            ComparisonOperator operator = isNegated
            ? ComparisonOperator.COMPARE_NEQ
                    : ComparisonOperator.COMPARE_EQ;
            result = MessageFormat.format (COMPARISON_PATTERN, left, operator, lowerBound);
        } else {
            String msgFormat = isNegated ? NOT_BETWEEN_PATTERN : BETWEEN_PATTERN;
            result = MessageFormat.format (msgFormat, left, lowerBound, upperBound);
        }
        return result;
    }

    /**
     * Returns a string representing a dbms generated 'like' pattern comparison expression.
     *
     * @param declareOrReference the reference/declaration value.
     * @param like the like pattern expression.
     * @param exprValues the map of expression and their processed values.
     * @return the string representing a dbms 'like' pattern comparison expression.
     * @throws GenerationException if any errors occur generating SQL.
     */
    protected String extractStringFromExpression (int declareOrReference,
            SimpleConditionalExpression_Like like, Map exprValues)
    throws GenerationException {
        StringBuffer dbmsStringStringBuffer = new StringBuffer ();

        boolean isNegated = like.isNegated ();
        Character escapeChar = like.getEscapeCharacter ();
        ExpressionInterface whatToCompare = like.getWhatToCompare ();
        ExpressionInterface patternExpr = like.getPatternExpression ();
        Character matchManyChar = like.getMatchManyCharacter ();
        Character matchOneChar = like.getMatchOneCharacter ();

        // Only the compared side honours forced formatting. The pattern is generated separately,
        // with escape processing.
        dbmsStringStringBuffer.append (generateExpressionSQL (whatToCompare, declareOrReference, exprValues,
                like.isFormattingForcedOverridden (), like.getFormattingForcedOverrideValue ()));
        dbmsStringStringBuffer.append (" LIKE ");

        String patternString = generatePatternSQL (patternExpr, declareOrReference, exprValues,
                escapeChar, matchManyChar, matchOneChar);
        dbmsStringStringBuffer.append (patternString);

        // The ESCAPE clause stays inside the parentheses, as in NOT ( x LIKE 'a%' ESCAPE '\' ).
        if (isNegated) {
            dbmsStringStringBuffer.insert (0, "NOT ( ");
            dbmsStringStringBuffer.append (" )");
        }

        String dbmsString = dbmsStringStringBuffer.toString ();
        return dbmsString;
    }

    /**
     * Generates the pattern string.
     * @param patternExpr the pattern expression.
     * @param declareOrReference the declare or reference value.
     * @param exprValues the map of expression and their processed values.
     * @param escapeChar the escape character.
     * @param matchManyChar the match many character.
     * @param matchOneChar the match one characer.
     * @return The generated pattern string.
     * @throws GenerationException if errors occur generating SQL.
     */
    private String generatePatternSQL (ExpressionInterface patternExpr,
            int declareOrReference, Map exprValues, Character escapeChar,
            Character matchManyChar, Character matchOneChar)
    throws GenerationException {
        String pattern = _generateExpressionSQL (patternExpr, declareOrReference, exprValues);

        if (Logger.isDebugEnabled (this)) {
            Logger.debug (new StringBuffer ("LIKE: orig pattern [").append (pattern).append ("] escape=")
                    .append (escapeChar).append (", many=").append (matchManyChar)
                    .append (", one=").append (matchOneChar).toString (), this);
        }

        // A wildcard is remapped only when the expression supplies a character that differs from
        // the SQL one. A null, '%' or '_' means the pattern already uses SQL wildcards.
        boolean replaceMatchMany = (matchManyChar != null && matchManyChar.charValue () != SQL_LIKE_MATCH_MANY_CHAR);
        boolean replaceMatchOne = (matchOneChar != null && matchOneChar.charValue () != SQL_LIKE_MATCH_ONE_CHAR);
        boolean needsEscapeClause = false;
        // If the user didn't specify an escape char, the default SQL escape char is used.
        char useEscapeCh = ((escapeChar == null) ? SQL_DEFAULT_LIKE_ESCAPE_CHAR
                : escapeChar.charValue ());
        // The match-many char as it appears in the pattern
        char patternMatchManyCh = ((replaceMatchMany) ? matchManyChar.charValue ()
                : SQL_LIKE_MATCH_MANY_CHAR);
        // The match-one char as it appears in the pattern
        char patternMatchOneCh = ((replaceMatchOne) ? matchOneChar.charValue ()
                : SQL_LIKE_MATCH_ONE_CHAR);

        StringBuffer result = new StringBuffer ();

        // Step through the SQL string, processing each
        // character and building an escaped SQL string ...
        boolean inQuote = false; // indicates when parsing quoted literal text
        boolean inComment = false; // indicates when parsing an SQL comment
        char quoteChar = 0; // the current quote character

        int len = pattern.length ();
        // Scans the generated pattern one character at a time. Wildcard remapping and escaping
        // apply only inside quoted literals, and text outside quotes, including comments, is
        // copied unchanged. Example with match-many '*', the default escape and no match-one
        // remap: 'a*%' becomes 'a%\%' ESCAPE '\'. The user's '*' turns into the SQL wildcard, so
        // the literal '%' must then be escaped.
        for (int i = 0; i < len; i++) {
            char ch = pattern.charAt (i);
            // Inside a literal, only one rule fires per character. They are checked in this order:
            // closing quote, user match-many, literal SQL match-many, user match-one, literal SQL
            // match-one, escape character. Reordering them changes the result whenever two of
            // these characters coincide.
            if (inQuote) { // we're inside a quoted literal

                // check for end-quote
                if (ch == quoteChar) {
                    // A doubled quote inside a literal closes the literal and reopens it on the
                    // next character, so translation carries on across it.
                    inQuote = false;
                    quoteChar = 0;
                }
                // Translate the user's match-many char to the SQL match-many char
                else if (replaceMatchMany && (ch == matchManyChar.charValue ())) {
                    // The SQL wildcard is appended in place of the user's character by the shared
                    // append at the end of the loop.
                    ch = SQL_LIKE_MATCH_MANY_CHAR; // translate to supported char
                }
                // The SQL match-many char is a literal here once the match-many
                // char has been remapped, so escape it
                else if (replaceMatchMany && ch == SQL_LIKE_MATCH_MANY_CHAR) {
                    // Only the escape is written here, and the character itself follows from the
                    // shared append below. needsEscapeClause makes sure the ESCAPE clause is
                    // emitted, so the inlined escape takes effect.
                    result.append (useEscapeCh);
                    needsEscapeClause = true;
                }
                // Translate the user's match-one char to the SQL match-one char
                else if (replaceMatchOne && (ch == matchOneChar.charValue ())) {
                    // Same translation as for match-many, applied to the single-character
                    // wildcard.
                    ch = SQL_LIKE_MATCH_ONE_CHAR; /* translate to supported char */
                }
                // The SQL match-one char is a literal here once the match-one
                // char has been remapped, so escape it
                else if (replaceMatchOne && ch == SQL_LIKE_MATCH_ONE_CHAR) {
                    // Same escaping as for a literal SQL match-many character.
                    result.append (useEscapeCh);
                    needsEscapeClause = true;
                }
                // Handle the escape character and the character following it
                else if (ch == useEscapeCh) {
                    // Decides whether to keep this escape character and whether to consume the
                    // following character with it. By default the escape is kept and the next
                    // character is left for the next pass.
                    boolean inlineEscapeCh = true;
                    boolean inlineNextCh = false;
                    boolean notAtEnd = (len > (i + 1));
                    char next = 0;
                    if (notAtEnd) {
                        next = pattern.charAt (i + 1);
                    }
                    if (notAtEnd && (next == patternMatchManyCh)) {
                        // An escaped match-many char; the escape is kept only
                        // if the match-many char was not remapped.
                        inlineEscapeCh = (!replaceMatchMany);
                        // When the match-many char was remapped, the escaped user char is written
                        // bare. Under match-many '*', 'a\*' becomes 'a*', where '*' has no SQL
                        // wildcard meaning. Without remapping, '50\%' stays '50\%' and the ESCAPE
                        // clause is added.
                        inlineNextCh = true;
                    }
                    else if (notAtEnd && (next == patternMatchOneCh)) {
                        // An escaped match-one char; the escape is kept only
                        // if the match-one char was not remapped.
                        inlineEscapeCh = (!replaceMatchOne);
                        // Same rule as above, for the match-one character.
                        inlineNextCh = true;
                    }
                    else if (notAtEnd && (next == useEscapeCh)) {
                        // an escaped escape character
                        inlineNextCh = true;
                    }
                    else {
                        // escape the escape character itself
                        inlineNextCh = false;
                    }

                    // A lone escape that precedes no wildcard and no escape is written twice, so
                    // the database reads it as a literal. This includes an escape at the very end
                    // of the pattern. Example: 'a\b' becomes 'a\\b' ESCAPE '\'.
                    if (inlineEscapeCh) {
                        result.append (useEscapeCh);
                        needsEscapeClause = true;
                    }
                    // The consumed character bypasses the wildcard translation above, so an
                    // escaped wildcard is never turned into an SQL wildcard.
                    if (inlineNextCh) {
                        i += 1; // step the index accordingly
                        ch = next; // re-set the character to process
                    }
                }
            } else if (inComment) {
                // If we were in a comment previously and now the end-of-comment (*/)
                // is found, reset the `in comment' flag.  There is no special handling
                // of the comment text.
                if ((ch == '*') && len > (i + 1) && pattern.charAt (i + 1) == '/') {
                    // Only the closing '*' is seen here, and the following '/' is copied as
                    // ordinary text on the next pass. Quote characters inside a comment never open
                    // a literal.
                    inComment = false;
                }
            } else if ((ch == '/') && (len > (i + 1))
                    && (pattern.charAt (i + 1) == '*')) {
                // set the `in comment' flag if appropriate (/*)
                inComment = true;
            }
            // else ... must be an unquoted character; nothing to do
            else if ((ch == '\'') || (ch == '"')) {
                // Either quote character opens a literal, and only the same character closes it. A
                // double quote inside a single-quoted literal is plain text.
                inQuote = true;
                quoteChar = ch;
            }
            // Every character is appended exactly once, after any escape written for it above.
            result.append (ch);
        } // end for (int i = 0; i < len; i++) /* step the pattern */

        if (Logger.isDebugEnabled (this)) {
            Logger.debug (new StringBuffer ("LIKE: processing vars: needsEscapeClause=")
                    .append (needsEscapeClause).append (", patternMatchManyCh=")
                    .append (patternMatchManyCh).append (", patternMatchOneCh=")
                    .append (patternMatchOneCh).append (", useEscapeCh=").append (useEscapeCh)
                    .toString (), this);
        }

        // The ESCAPE clause follows the closing quote of the pattern. It is emitted only when an
        // escape was actually written, so a pattern that needs none gets no clause.
        if (needsEscapeClause) {
            // Append the ESCAPE clause for the inlined escape characters.
            result.append (new StringBuffer (" ESCAPE '").append (useEscapeCh).append ("'").toString ());
        }

        if (Logger.isDebugEnabled (this)) {
            Logger.debug (new StringBuffer ("LIKE: result=[").append (result.toString ()).append ("]")
                    .toString (), this);
        }
        return result.toString ();
    }

    /**
     * Returns a string representing a dbms generated 'string containment' expression.
     *
     * @param contains the contains expression.
     * @param exprValues the map of expression and their processed values.
     * @return the string representing a dbms 'string containment' comparison expression.
     * @throws MetadataException if any metadata errors occur.
     * @throws GenerationException if any errors occur generating SQL.
     */
    protected String extractStringFromExpression (int declareOrReference,
            SimpleConditionalExpression_Contains contains, Map exprValues)
    throws GenerationException, MetadataException {
        StringBuffer dbmsStringStringBuffer = new StringBuffer ();

        boolean isNegated = contains.isNegated ();
        ExpressionInterface left = contains.getWhatToCompare ();
        ExpressionInterface right = contains.getWhatToContain ();

        ServerProperties srvProps;
        try {
            // Server properties are required because the CONTAINS syntax comes from them. A lookup
            // failure and a null result map to the same message.
            srvProps = _dataSelection.getServerProperties ();
        } catch (MetadataException e) {
            throw new GenerationException (IQDataServicesResourceBundle.getMessageFormatter (
                    "SQLExpressionAbstract.extractStringFromExpression.noServerProperties.txt"), e);
        }
        if (srvProps == null) {
            throw new GenerationException (IQDataServicesResourceBundle.getMessageFormatter (
                    "SQLExpressionAbstract.extractStringFromExpression.noServerProperties.txt"));
        }

        // A server without a CONTAINS function cannot express this predicate, and generation
        // fails.
        Function function = srvProps.getFunctionByNameID (FunctionNameID.CONTAINS);

        if (function == null) {
            if (Logger.isDebugEnabled (this)) {
                Logger.debug (
                        new StringBuffer ("Could not find ").append (FunctionNameID.CONTAINS)
                        .append (" in the server properties").toString (), this);
            }
            throw new GenerationException (IQDataServicesResourceBundle.getMessageFormatter (
                    "SQLExpressionAbstract.extractStringFromExpression.ContainsNotSupportedByQueryServer.txt"));
        }

        // The compared text goes first and the searched-for text second. Forced formatting can
        // therefore reach only the compared side, as the first argument.
        List functionArgs = new ArrayList ();
        functionArgs.add (left);
        functionArgs.add (right);

        boolean isFormattingForcedOverriden = contains.isFormattingForcedOverridden ();
        boolean formattingForcedOverrideValue = contains.getFormattingForcedOverrideValue ();
        String sqlText = extractString (function, functionArgs, exprValues,
                isFormattingForcedOverriden, formattingForcedOverrideValue);

        dbmsStringStringBuffer.append (sqlText);

        if (isNegated) {
            dbmsStringStringBuffer.insert (0, "NOT ( ");
            dbmsStringStringBuffer.append (" )");
        }

        String dbmsString = dbmsStringStringBuffer.toString ();
        return dbmsString;
    }

    protected String extractStringFromExpression (int declareOrReference,
            SimpleConditionalExpression_In in, Map exprValues)
    throws GenerationException {

        ExpressionInterface whatToCompare = in.getWhatToCompare ();

        // Throw exception if whatToCompare expression is a prompted date range
        if (isPromptedRange (whatToCompare)) {
            String msg = IQDataServicesResourceBundle.getStringResource (
                    "SQLExpressionAbstract.ComparisonGeneration.InvalidLeftExpressionDatePeriod.txt");
            throw new GenerationException (msg);
        }

        boolean ignoreExpression = false;
        List comparisonList = in.getComparisonList ();

        // Look for prompted date values
        List prComparisonValues = new ArrayList ();
        // Splits the list: range prompts move into prComparisonValues. A prompt returning ALL
        // anywhere in the list makes the whole predicate always true.
        Iterator it = comparisonList.iterator ();
        while (it.hasNext ()) {
            ExpressionInterface expression = (ExpressionInterface) it.next ();
            if (isPromptedRange (expression)) {
                prComparisonValues.add (expression);
                // Remove the prompted date values from comparisonList as they are
                // now captured in prComparisonValues.
                it.remove ();
            } else if (returnsSpecialValuesALL (expression)) {
                ignoreExpression = true;
            }
        }

        StringBuffer dbmsStringStringBuffer = new StringBuffer ();

        if (ignoreExpression) {
            /*
             * Forming the SQL syntax for:
             * WHERE <expression> IN ALL
             * prompted-expression return special value ALL
             */
            dbmsStringStringBuffer.append ("1=1");
            String strLeft = generateExpressionSQL (whatToCompare, declareOrReference, exprValues,
                    in.isFormattingForcedOverridden (), in.getFormattingForcedOverrideValue ());
            dbmsStringStringBuffer.append (generateSQLComment (new StringBuffer (strLeft).append (" IN ALL").toString ()));

        } else {
            // With no range prompts, this writes a plain IN list of the form T.X IN ( 1, 2 ).
            if (prComparisonValues.isEmpty ()) {
                /*
                 * This code should get executed for when either prompted-expressions are not
                 * used in comparisonList OR when generating the last "expression in <list>"
                 * clause after removing the prompted date list items from it.
                 */
                dbmsStringStringBuffer.append (generateExpressionSQL (whatToCompare, declareOrReference, exprValues,
                        in.isFormattingForcedOverridden (), in.getFormattingForcedOverrideValue ()));
                dbmsStringStringBuffer.append (" IN ");
                dbmsStringStringBuffer.append (" ( ");
                for (int index = 0; index < comparisonList.size (); index++) {
                    // A newline follows each separating comma, and none precedes the first item.
                    if (index > 0) {
                        dbmsStringStringBuffer.append (", ");
                        dbmsStringStringBuffer.append (NEWLINE);
                    }
                    dbmsStringStringBuffer.append (generateExpressionSQL (
                            (ExpressionInterface) comparisonList.get (index), declareOrReference,
                            exprValues));
                }

                dbmsStringStringBuffer.append (" ) ");
            } else {
                /*
                 * Collect SQL for the "<expression> = <prompted-expression-X>" expressions into a
                 * multiple conditional expression "exp1 = p1 OR exp1 = p2 OR exp1 = p3 ...
                 * OR (exp1 in (list))
                 */
                MultipleConditionalExpression mConditionalExpr = new MultipleConditionalExpression ();
                // Each range prompt becomes an x = prompt term, and the terms are OR'd together;
                // the comparison generator expands each term to BETWEEN. Example: x IN (p, 1, 2)
                // with p a period s..e gives ( x BETWEEN s AND e OR x IN ( 1, 2 ) ).
                mConditionalExpr.setRelationType (ConditionalRelationType.OR);
                it = prComparisonValues.iterator ();
                while (it.hasNext ()) {
                    SimpleConditionalExpression_Comparison sceq =
                        new SimpleConditionalExpression_Comparison ();
                    sceq.setLeftExpression (whatToCompare);
                    sceq.setComparisonOperator (ComparisonOperator.COMPARE_EQ);
                    sceq.setRightExpression ((ExpressionInterface) it.next ());
                    sceq
                    .setFormattingForcedOverridden (in.isFormattingForcedOverridden ());
                    sceq.setFormattingForcedOverrideValue (in
                            .getFormattingForcedOverrideValue ());

                    mConditionalExpr.addExpression (sceq);
                }

                // The nested IN holds no range prompts, so it takes the plain branch and the
                // recursion stops there. An empty remainder adds no IN term.
                if (!comparisonList.isEmpty ()) {
                    /*
                     * If values other than the prompted date values remain in comparisonList,
                     * add an "exp1 in <list>" expression for them to the multiple
                     * conditional expression.
                     */
                    SimpleConditionalExpression_In scin = new SimpleConditionalExpression_In ();
                    scin.setWhatToCompare (whatToCompare);
                    scin.setComparisonList (comparisonList);
                    scin
                    .setFormattingForcedOverridden (in.isFormattingForcedOverridden ());
                    scin.setFormattingForcedOverrideValue (in
                            .getFormattingForcedOverrideValue ());
                    mConditionalExpr.addExpression (scin);
                }

                dbmsStringStringBuffer.append (generateExpressionSQL (mConditionalExpr, declareOrReference, exprValues));
            }
        }

        boolean isNegated = in.isNegated ();
        // Just add NOT parenthesis for the entire in predicate rather than 'not' in each operand
        if (isNegated) {
            dbmsStringStringBuffer.insert (0, "NOT ( ");
            dbmsStringStringBuffer.append (" )");
        }

        String dbmsString = dbmsStringStringBuffer.toString ();
        return dbmsString;
    }

    protected String extractStringFromExpression (final int declareOrReference,
            final SimpleConditionalExpression_TestForNull testForNull, final Map exprValues)
    throws GenerationException {
        ExpressionInterface whatToCompare = testForNull.getWhatToCompare ();
        // ALL has no null-test form.
        if (returnsSpecialValuesALL (whatToCompare)) {
            Object[] msgArgs = { testForNull };
            MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter (
                    "SQLExpressionAbstract.SpecialValuesNotSupported.fmt.txt", msgArgs);
            throw new GenerationException (msg);
        }

        StringBuffer dbmsStringStringBuffer = new StringBuffer ();
        dbmsStringStringBuffer.append (generateExpressionSQL (whatToCompare, declareOrReference, exprValues,
                testForNull.isFormattingForcedOverridden (), testForNull.getFormattingForcedOverrideValue ()));

        // Negation uses IS NOT NULL instead of a NOT ( ) wrapper.
        boolean isNegated = testForNull.isNegated ();
        if (isNegated) {
            dbmsStringStringBuffer.append (" IS NOT NULL");
        } else {
            dbmsStringStringBuffer.append (" IS NULL");
        }

        String dbmsString = dbmsStringStringBuffer.toString ();
        return dbmsString;
    }

    protected String extractStringFromExpression (Prompt prompt) throws MetadataException,
    GenerationException {
        List values = extractString (prompt, true);

        String result = null;

        // No values yield empty text, and one value is returned as is.
        if (values.size () == 0) {
            result = "";
        } else if (values.size () == 1) {
            result = (String) values.get (0);
        } else {
            // Several values are joined with "," and no spaces, as in 'a','b','c'. Separators also
            // go through smartAppend, so a comma can start a new line.
            StringBuffer buffer = new StringBuffer ();
            for (Iterator it = values.iterator (); it.hasNext ();) {
                String value = (String) it.next ();
                smartAppend (buffer, value);
                if (it.hasNext ()) {
                    smartAppend (buffer, ",");
                }
            }
            result = buffer.toString ();
        }
        return result;
    }

    /**
     * Handles putting the string appropriately into the StringBuffer, and handles creating
     * new lines or leaving the string as on the current line.
     *
     * @param dbmsStringStringBuffer   the accumulating string buffer.
     * @param value the string to append
     * @throws MetadataException if any metadata errors occur during execution.
     */

    private void smartAppend (StringBuffer dbmsStringStringBuffer, String value) throws MetadataException {
        int sbLen = dbmsStringStringBuffer.length ();
        int valueLen = value.toString ().length ();
        // Measures the current line. When a newline exists, the count runs from that newline to
        // the end, so it includes the newline character itself.
        int lastIndex = dbmsStringStringBuffer.lastIndexOf (NEWLINE);
        if (lastIndex != -1) {
            sbLen -= lastIndex;
        }

        // Example: a current line of 590 characters plus a 12-character value gives 602, which is
        // at least 600, so the value starts a new line. A value longer than MAX_LINE_SIZE is
        // appended whole.
        if ((sbLen + valueLen) >= MAX_LINE_SIZE) {
            dbmsStringStringBuffer.append (NEWLINE);
        }

        dbmsStringStringBuffer.append (value);
    }

    /**
     * Returns a list of values, which represent the text of all values that the prompt represents.
     * @param prompt the prompt.
     * @param supportsDatePeriod indicates whether date period value is supported.
     * @return the string values representing all the prompt values.
     * @throws GenerationException if an error occurs extracting the values.
     */
    public List extractString (Prompt prompt, boolean supportsDatePeriod)
    throws MetadataException, GenerationException {
        List pValues = null;
        PromptValuesInterface promptValues = _dataSelection.getPromptValues ();
        PromptDefinitionInterface pdefinition = prompt.getPromptDefinition ();
        int eType = prompt.getExpressionType ();
        try {
            Object valueObject = promptValues.getPromptValue (pdefinition);
            // A prompt with no value at all is an error. An empty list still passes and yields no
            // values.
            if (valueObject == null) {
                Object[] msgArgs = { pdefinition.getPromptName (), pdefinition, _dataSelection };
                MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter (
                        "SQLExpressionAbstract.ErrNoValue.fmt.txt", msgArgs);
                throw new GenerationException (msg);
            }
            // ALL is expanded before conversion, so the expanded provider values are quoted and
            // transformed like user values.
            valueObject = processSpecialValues (pdefinition, valueObject);
            pValues = extractValues (pdefinition, eType, valueObject, supportsDatePeriod);
            return pValues;
        } catch (PromptValueNotFoundException re) {
            Object[] msgArgs = { pdefinition.getPromptName (), pdefinition, _dataSelection };
            MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter (
                    "SQLExpressionAbstract.ErrRetrieve.fmt.txt", msgArgs);
            throw new GenerationException (msg, re);
        } catch (NoSuchElementException re) {
            // A NoSuchElementException from the lookup maps to the missing-attribute message.
            Object[] msgArgs = { pdefinition.getPromptName (), pdefinition, _dataSelection };
            MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter (
                    "SQLExpressionAbstract.ErrNoAttr.fmt.txt", msgArgs);
            throw new GenerationException (msg, re);
        }
    }

    /**
     * Extracts the promptValue object to its textual representation, if the object is a List
     * this method will extract the values within the list to their individual textual repesentations.
     * @param pdefinition the prompt definition.
     * @param eType the expression type of the prompt.
     * @param valueObject the prompt value object.
     * @param supportDatePeriod indicates if date periods are supported.
     * @return the list of resolved prompt values.
     * @throws MetadataException if an error occurs extracting the values.
     * @throws PromptValueNotFoundException if a prompt value cannot be found.
     */
    public List extractValues (PromptDefinitionInterface pdefinition, int eType,
            Object valueObject, boolean supportDatePeriod)
    throws MetadataException, PromptValueNotFoundException, NoSuchElementException {
        List values = new ArrayList ();
        List pValues = new ArrayList ();
        // Normalizes a single value, a List or an Object[] into one new list, leaving the caller's
        // List itself unaltered.
        if (valueObject instanceof List) {
            values.addAll ((List) valueObject);
        } else if (valueObject instanceof Object[]) {
            // multi-valued prompts can return an Object array value
            Object[] arrayValues = (Object[]) valueObject;
            for (int i = 0, length = arrayValues.length; i < length; i++) {
                values.add (arrayValues[i]);
            }
        } else {
            values.add (valueObject);
        }
        for (int index = 0; index < values.size (); index++) {
            Object value = values.get (index);
            // When date periods are not supported, a period goes through extractPromptValue as one
            // value.
            if (supportDatePeriod && value instanceof DatePeriod) {
                DatePeriod dp = (DatePeriod) value;
                DateTypes dts = dp.getPeriodType ();
                if (dts != null && dts != DateTypes.DATE && dts != DateTypes.TIMESTAMP &&
                        dts != DateTypes.TIME) {
                    {
                        // a date period contributes its start and end values
                        pValues.add (extractPromptValue (dp.getStartOfPeriod (), pdefinition, eType));
                        // Start comes before end. Callers read index 0 as the lower bound and the
                        // last index as the upper bound.
                        pValues.add (extractPromptValue (dp.getEndOfPeriod (), pdefinition, eType));
                    }
                } else {
                    {
                        pValues.add (extractPromptValue (value, pdefinition, eType));
                    }
                }
            } else {
                pValues.add (extractPromptValue (value, pdefinition, eType));
            }
        }

        return pValues;
    }

    /**
     * Return the supplied <code>value</code> intact or, if the value involves the
     * special value {@link SpecialValues#ALL}, the list of values supported
     * by the prompt's static value provider.
     *
     * @param pdefinition prompt definition.
     * @param value the value to be intact or converted.
     * @return the value corresponding to the value supplied or an instance of
     * {@link java.util.List} containing list of supported values.
     * @throws GenerationException if an invalid special value is encountered.
     */
    public Object processSpecialValues (PromptDefinitionInterface pdefinition, Object value)
    throws GenerationException {
        Object result = null;

        // Only prompts with a value provider can expand ALL. Any other prompt value passes through
        // unchanged.
        if (pdefinition instanceof ValueProviderDefinitionInterface) {
            ValueProviderDefinitionInterface vpdefinition =
                (ValueProviderDefinitionInterface) pdefinition;
            ValueProviderInterface valueProvider = vpdefinition.getValueProvider ();
            if (valueProvider instanceof StaticValueProvider) {
                // Only static value providers support the special value ALL
                boolean isSpecialValuesALL = false;
                boolean isValueSupported = true;

                if (value instanceof List) {
                    Iterator it = ((List) value).iterator ();
                    // Scanning stops at the first ALL or the first other special value. A list
                    // holding both therefore fails only when the other special value comes before
                    // ALL.
                    while (it.hasNext () && !isSpecialValuesALL && isValueSupported) {
                        Object itValue = it.next ();
                        if (itValue instanceof SpecialValues) {
                            if (itValue.equals (SpecialValues.ALL)) {
                                isSpecialValuesALL = true;
                            } else {
                                isValueSupported = false;
                            }
                        }
                    }
                } else if (value instanceof Object[]) {
                    // The array scan keeps going past an unsupported value until it finds ALL.
                    // Because the unsupported check runs before expansion, the outcome matches the
                    // list case.
                    Object[] arrayValues = (Object[]) value;
                    for (int i = 0, length = arrayValues.length; i < length
                    && !isSpecialValuesALL; i++) {
                        Object av = arrayValues[i];
                        if (av instanceof SpecialValues) {
                            if (av.equals (SpecialValues.ALL)) {
                                isSpecialValuesALL = true;
                            } else {
                                isValueSupported = false;
                            }
                        }
                    }
                } else if (value instanceof SpecialValues) {
                    if (value.equals (SpecialValues.ALL)) {
                        isSpecialValuesALL = true;
                    } else {
                        isValueSupported = false;
                    }
                }

                // Any special value other than ALL is rejected for static providers.
                if (!isValueSupported) {
                    Object[] msgArgs = { pdefinition.getPromptName (), pdefinition, _dataSelection };
                    MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter (
                            "SQLExpressionAbstract.SpecialValuesALLOnlySupported.fmt.txt", msgArgs);
                    throw new GenerationException (msg);
                }
                // ALL expands to every value the static provider lists.
                if (isSpecialValuesALL) {
                    List values = new ArrayList ();
                    try {
                        StaticValueProvider staticValueProvider = (StaticValueProvider) valueProvider;
                        // Provider values are read for the JVM default locale, not the data
                        // locale.
                        List valueItems = (List) staticValueProvider.getValues (Locale.getDefault ());

                        for (Iterator valueItemsIterator = valueItems.iterator (); valueItemsIterator
                        .hasNext ();) {
                            ValueItem item = (ValueItem) valueItemsIterator.next ();
                            values.add (item.getValue ());
                        }
                    } catch (ValueProviderException e) {
                        Object[] msgArgs = { pdefinition.getPromptName (), pdefinition,
                                _dataSelection };
                        MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter (
                                "SQLExpressionAbstract.ErrRetrieve.fmt.txt", msgArgs);
                        throw new GenerationException (msg, e);
                    }
                    if (pdefinition instanceof SupportedSpecialValuesInterface) {
                        SupportedSpecialValuesInterface svDefinition =
                            (SupportedSpecialValuesInterface) pdefinition;
                        SupportedSpecialValues supportedSpecialValues =
                            svDefinition.getSupportedSpecialValues ();
                        if (supportedSpecialValues != null) {
                            // When the prompt accepts missing values, the expansion also includes
                            // a missing-value marker: _BLANK_ for text prompts and Dot for all
                            // others.
                            if (supportedSpecialValues.isMissingValuesSupported ()) {
                                if (pdefinition instanceof TextDefinitionInterface) {
                                    values.add (MissingValues._BLANK_);
                                } else {
                                    values.add (MissingValues.Dot);
                                }
                            }
                        }
                    }

                    // An ALL that expands to nothing is an error rather than an empty list.
                    if (values.isEmpty ()) {
                        Object[] msgArgs = { pdefinition.getPromptName () };
                        MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter (
                                "SQLExpressionAbstract.SpecialValuesALL.ListEmpty.fmt.txt", msgArgs);
                        throw new GenerationException (msg);
                    } else {
                        result = values;
                    }
                } else {
                    result = value;
                }
            } else {
                // Without any provider, ALL cannot be expanded and is rejected. A non-static
                // provider passes the value on unchanged, leaving ALL for returnsSpecialValuesALL
                // to detect.
                if (valueProvider == null && containsSpecialValuesALL (value)) {
                    Object[] msgArgs = { pdefinition.getPromptName () };
                    MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter (
                            "SQLExpressionAbstract.SpecialValuesALL.ListEmpty.fmt.txt", msgArgs);
                    throw new GenerationException (msg);
                }
                result = value;
            }
        } else {
            result = value;
        }

        return result;
    }

    /**
     * Returns the representation of the PromptValue object in a proper format suitable
     * for the type of prompt.
     * @param value the value of the PromptValue object.
     * @param pdefinition the prompt definition, currently used for String prompts to transform
     * the returned value.
     * @param expressionType the expression type of the prompt represented by this value.
     * @return the formatted representation of the value.
     * @throws MetadataException if an error occurs obtaining expression information.
     */
    private String extractPromptValue (Object value, PromptDefinitionInterface pdefinition,
            int expressionType)
    throws MetadataException {
        String result;

        // Dates become time literals of the prompt's expression type.
        if (value instanceof Date) {
            {
                AbstractTimeValueExpression abstractTimeValue =
                    AbstractTimeValueExpression.newValue (
                            (Date) value, expressionType);
                result = abstractTimeValue.generateQueryText (_dataSelection, ConnectionType.IOM);
            }
        } else if (value instanceof MissingValues) {
            result = MissingValues.toQueryString ((MissingValues) value);
            // For type 3, the missing-value text is quoted like any other value of that type.
            if (expressionType == 3) {
                result = GenerationUtil.generateQuotedLiteral (result);
            }
        } else {
            if (expressionType == 3) {
                String valueString = value.toString ();
                // Transforms run before quoting, so they see the raw text and not the quotes.
                valueString = applyPromptTransforms (pdefinition, valueString, _dataSelection.getDataLocale ());
                result = GenerationUtil.generateQuotedLiteral (valueString);
            } else {
                result = value.toString ();
            }
        }

        return result;
    }

    /**
     * Returns a string-representation of the supplied constant expression.
     *
     * @param constant is the expression to represent as a string.
     * @return the string representing the expression.
     */
    protected String extractStringFromExpression (ConstantExpression constant) {
        String dbmsString = null;

        // Type 3 constants are quoted, and other constants are written as their value text. The
        // range code relies on this when it wraps generated text as constants.
        if (constant.getExpressionType () == 3) {
            // quote the string value
            String valueString = GenerationUtil.generateQuotedLiteral (
                    constant.getValue ());
            dbmsString = valueString;
        } else {
            dbmsString = constant.getValue ();
        }

        return dbmsString;
    }

    /**
     * Returns a string-representation of the supplied compound conditional expression.
     *
     * @param declareOrReference a flag indicating whether this expression is being referenced, for example
     * in the group-by or order-by clause, or if it is being declared, for example in the select
     * clause.
     * @param conditional is the conditional expression.
     * @param exprValues data items in the query.
     * @return the string representing the compound conditional expression.
     * @throws GenerationException if the expression cannot be converted to a string.
     */
    protected String extractStringFromExpression (int declareOrReference,
            CompoundConditionalExpression conditional, Map exprValues)
    throws GenerationException {
        StringBuffer dbmsStringStringBuffer = new StringBuffer ();

        boolean isNegated = conditional.isNegated ();
        ExpressionInterface left = conditional.getLeftExpression ();
        ExpressionInterface right = conditional.getRightExpression ();
        ConditionalRelationType type = conditional.getRelationType ();

        // always write parens, even when operands are present
        // so that there are no order-of-operations precedence problems
        if (isNegated) {
            // NOT precedes the parenthesis, giving " NOT (a AND b) ".
            dbmsStringStringBuffer.append (" NOT");
        }

        dbmsStringStringBuffer.append (" (");

        // A null operand is skipped, and the connector is still written.
        if (left != null) {
            dbmsStringStringBuffer.append (generateExpressionSQL (left, declareOrReference, exprValues));
        }

        // A null relation type writes no connector.
        if (type != null) {
            dbmsStringStringBuffer.append ((type == ConditionalRelationType.AND)
                    ? " AND "
                            : " OR ");
        }

        if (right != null) {
            dbmsStringStringBuffer.append (generateExpressionSQL (right, declareOrReference, exprValues));
        }

        dbmsStringStringBuffer.append (") ");

        String dbmsString = dbmsStringStringBuffer.toString ();
        return dbmsString;
    }

    protected String extractStringFromExpression (int declareOrReference,
            MultipleConditionalExpression conditional, Map exprValues)
    throws GenerationException {
        StringBuffer dbmsStringStringBuffer = new StringBuffer ();

        boolean isNegated = conditional.isNegated ();
        ExpressionInterface[] expressions = conditional.getExpressions ();
        ConditionalRelationType type = conditional.getRelationType ();
        String typeString = (type == ConditionalRelationType.AND)
        ? " AND "
                : " OR ";
        int count = expressions.length;

        // always write parens, even when operands are present
        // so that there are no order-of-operations precedence problems
        if (isNegated) {
            dbmsStringStringBuffer.append (" NOT");
        }

        dbmsStringStringBuffer.append (" (");

        // A connector goes only between operands: three OR operands give " (a OR b OR c) " and an
        // empty array gives " () ". With no relation type, the operands are written back to back.
        for (int i = 0; i < count; i++) {
            dbmsStringStringBuffer.append (_generateExpressionSQL (expressions[i], declareOrReference, exprValues));
            if ((type != null) && ((i + 1) < count)) {
                dbmsStringStringBuffer.append (typeString);
            }
        }

        dbmsStringStringBuffer.append (") ");

        String dbmsString = dbmsStringStringBuffer.toString ();
        return dbmsString;
    }

    protected String extractStringFromExpression (StringExpression string)
    throws MetadataException {
        String dbmsString = string.getText ();
        return dbmsString;
    }

    protected String extractStringFromExpression (Column column)
    throws GenerationException, MetadataException {
        StringBuffer dbmsStringStringBuffer = new StringBuffer ();

        // Write column reference
        Table table = column.getOwningTable ();
        String columnName = column.getSasName ();
        // Only real data source tables get a correlation prefix, as in T1.COL. Other owners give
        // the bare identifier.
        if (table instanceof DataSourceTable) {
            // only generate table correlation name if reference is to a real table
            String tableName = m_joinGenerator.getCorrelatedTableName ((DataSourceTable) table);
            dbmsStringStringBuffer.append (tableName);
            dbmsStringStringBuffer.append (".");
        }

        // The data selection processor turns the column name into an identifier, given the owning
        // table.
        String identifier = getDataSelectionProcessor ().generateIdentifier (columnName, table);
        dbmsStringStringBuffer.append (identifier);

        String dbmsString = dbmsStringStringBuffer.toString ();
        return dbmsString;
    }

    /**
     * Returns a string representing the data item of a formatting expression, generated
     * with the formatting forced override set to the expression's formatted flag.
     * @param itemExpression the data item expression to generate a string representation of.
     * @return the string representation.
     * @throws GenerationException if an error occurs while generation the string representation.
     */
    protected String extractStringFromExpression (int declareOrReference,
            DataItemFormattingExpression itemExpression, Map exprValues)
    throws GenerationException {
        StringBuffer dbmsStringStringBuffer = new StringBuffer ();

        DataItem item = itemExpression.getDataItem ();
        boolean isFormatted = itemExpression.isFormatted ();
        boolean isCharacterFormattedWhenNoFormat = itemExpression.isCharacterFormattedWhenNoFormat ();
        // The override is always on here. The expression's own formatted flag chooses between the
        // formatted and unformatted value.
        dbmsStringStringBuffer.append (generateFormattingForcedOverriddenSQL (item, declareOrReference, exprValues, true,
                isFormatted, isCharacterFormattedWhenNoFormat));

        String dbmsString = dbmsStringStringBuffer.toString ();
        return dbmsString;
    }

    /**
     * Returns a string representation of the supplied compare with query results expression.
     *
     * @param declareOrReference flag indicating whether this expression should be declared or referred.
     * @param itemExpression the is the CompareWithQueryResultsExpression.
     * @param exprValues map of expressions and their processed values.
     * @return the string representation.
     * @throws GenerationException if an error occurs during generation.
     */
    protected String extractStringFromExpression (int declareOrReference,
            CompareWithQueryResultsExpression itemExpression, Map exprValues)
    throws GenerationException {
        StringBuffer dbmsStringStringBuffer = new StringBuffer ();

        ExpressionInterface whatToCompare = itemExpression.getWhatToCompare ();
        ComparisonOperator operator = itemExpression.getComparisonOperator ();
        DataSelection query = (DataSelection) itemExpression.getQuery ();

        // Produces x > ALL <subquery> or x = ANY <subquery>. With neither comparison type, the
        // subquery follows the operator directly.
        dbmsStringStringBuffer.append (generateExpressionSQL (whatToCompare, declareOrReference, exprValues));
        dbmsStringStringBuffer.append (" ");
        dbmsStringStringBuffer.append (operator.toString ());

        CompareWithQueryResultsExpression.ComparisonType type = itemExpression.getComparisonType ();
        if (type == CompareWithQueryResultsExpression.ComparisonType.COMPARE_WITH_ALL_QUERY_RESULT_VALUES) {
            dbmsStringStringBuffer.append (" ALL ");
        } else if (type == CompareWithQueryResultsExpression.ComparisonType.COMPARE_WITH_ANY_QUERY_RESULT_VALUE) {
            dbmsStringStringBuffer.append (" ANY ");
        }

        // Add subquery component
        createInlineSubqueryColumn (dbmsStringStringBuffer, query);

        // If negated, wrap it in NOT(...)
        if (itemExpression.isNegated ()) {
            dbmsStringStringBuffer.insert (0, "NOT ( ");
            dbmsStringStringBuffer.append (" )");
        }

        String dbmsString = dbmsStringStringBuffer.toString ();
        return dbmsString;
    }

    /**
     * Returns a string representation of the supplied in query results expression.
     *
     * @param declareOrReference flag indicating whether this expression should be declared or referred.
     * @param itemExpression the is the InQueryResultsExpression.
     * @param exprValues map of expressions and their processed values.
     * @return the string representation.
     * @throws GenerationException if an error occurs during generation.
     */
    protected String extractStringFromExpression (int declareOrReference,
            InQueryResultsExpression itemExpression, Map exprValues)
    throws GenerationException {
        StringBuffer dbmsStringStringBuffer = new StringBuffer ();

        ExpressionInterface whatToCompare = itemExpression.getWhatToCompare ();
        DataSelection query = (DataSelection) itemExpression.getQuery ();

        dbmsStringStringBuffer.append (generateExpressionSQL (whatToCompare, declareOrReference, exprValues));
        dbmsStringStringBuffer.append (" IN ");
        // Add subquery component
        createInlineSubqueryColumn (dbmsStringStringBuffer, query);

        // If negated, wrap it in NOT ( ... )
        if (itemExpression.isNegated ()) {
            dbmsStringStringBuffer.insert (0, "NOT ( ");
            dbmsStringStringBuffer.append (" )");
        }

        String dbmsString = dbmsStringStringBuffer.toString ();
        return dbmsString;
    }

    /**
     * This method is responsible for generating SQL for the Fraction of Total Expression.
     * The SQL of the numerator's expression is generated, wrapped in its analysis function
     * unless the usage is a detail usage.
     *
     * @param itemExpression the FractionOfTotal expression to be generated.
     * @param declareOrReference the way in which the expression is referred.
     * @param exprValues map containing the expressions and their processed representations; if an expression
     *            exists in the map, the associated value corresponding to it will be used a the processed string.
     * @param usage the usage of the data item owning the expression.
     * @return the generated String for the FoT Expression.
     * @throws GenerationException if any error occurs during generation.
     */
    private String extractStringFromExpression (int declareOrReference,
            FractionOfTotalExpression itemExpression, Map exprValues,
            DataItemActionType usage)
    throws GenerationException {
        StringBuffer sql = new StringBuffer ();

        // Apply the analysis function only for non-detail usage
        DataItem numerator = itemExpression.getNumerator ();
        // Detail usage leaves the numerator unaggregated.
        boolean applyAnalysisFunction = ((returnAnalysisFunction (numerator) != null) &&
                usage != DataItemActionType.USAGE_DETAIL);

        // When wrapped in an analysis function, a declaration is generated in short form.
        int exprDoR = declareOrReference;
        if (applyAnalysisFunction && declareOrReference == EXP_GEN_DECLARATION) {
            exprDoR = EXP_GEN_DECLARATION_SHORT;
        }
        String dbmsString = generateExpressionSQL (numerator.getExpression (), exprDoR, exprValues);
        sql.append (dbmsString);

        // No PUT and no format are applied to a fraction of total.
        if (applyAnalysisFunction) {
            applyAnalysisFunction (numerator, sql);
        }

        // Do not apply PUT Function and do not apply FORMAT

        return sql.toString ();
    }


    /**
     * Create and append inline column for a subquery.
     *
     * @param sqlString the string to hold the generated subquery SQL.
     * @param dataSelection the subquery to generate SQL for
     * @throws GenerationException if an exception occurs while generating the subquery SQL
     */
    private void createInlineSubqueryColumn (StringBuffer sqlString, DataSelection dataSelection)
    throws GenerationException {
        SQLComponentAbstract sqlColumn = getSQLFactory ().createSubSelectSASColumn (dataSelection);
        sqlColumn.setDataSelectionProcessor (getDataSelectionProcessor ());
        // The processor is set before prepareSQL, and prepareSQL must run before writeSQL.
        sqlColumn.prepareSQL ();

        sqlString.append (sqlColumn.writeSQL ());
    }

    /**
     * This method is responsible for generating the portion of SQL to represent a
     * DataItem.
     *
     * @param item the item to be generated.
     * @param declareOrReference the way in which the expression is referred, for example
     *            {@link #EXP_GEN_DECLARATION} or {@link #EXP_GEN_REFERENCE}.
     * @param exprValues map containing the expressions and their processed representations; if an expression
     *            exists in the map, the associated value corresponding to it will be used a the processed string
     * @return the data item in sql
     * @throws GenerationException thrown about if there is an error generating the data item.
     */
    public String _generateDataItem (DataItem item, int declareOrReference, Map exprValues)
    throws GenerationException {

        // String buffer declaration
        StringBuffer sql = new StringBuffer ();

        // Only references can be replaced with an alias. Declarations always write the expression.
        boolean writeExpression = true;

        // check if dataItem has item reference expression
        if (declareOrReference == EXP_GEN_REFERENCE) {
            // get Alias from the Select list if matched data source items:
            String strAlias = getAliasMatching (item, exprValues);

            // An alias replaces the whole item text, with no analysis function, PUT or suffix.
            if (strAlias != null) {
                // Write alias name corresponding to the data item or the data item sql
                sql.append (strAlias);
                // If reference is used and alias listed, no need to
                // process further and write the expression
                writeExpression = false;
            }
        }

        if (writeExpression) {
            // generate expression
            ExpressionInterface expression = item.getExpression ();
            // A fraction of total takes its own path, using the item's usage.
            if (expression instanceof FractionOfTotalExpression) {
                String dbmsString = extractStringFromExpression (declareOrReference,
                        (FractionOfTotalExpression) expression,
                        exprValues, item.getUsage ());
                sql.append (dbmsString);
            } else {
                // Identify whether to apply Analysis function
                boolean applyAnalysisFunction = (returnAnalysisFunction (item) != null);

                // Under an analysis function, the inner expression uses short declaration form
                // instead of full declaration form.
                int exprDoR = declareOrReference;
                if (applyAnalysisFunction && declareOrReference == EXP_GEN_DECLARATION) {
                    exprDoR = EXP_GEN_DECLARATION_SHORT;
                }
                // The order is expression, then the analysis function around it, then PUT around
                // that. PUT is applied to SUM(x), not SUM to PUT(x).
                String dbmsString = generateExpressionSQL (item.getExpression (), exprDoR, exprValues);
                sql.append (dbmsString);

                // apply analysis function if applicable
                applyAnalysisFunction (item, sql);

                // apply put function if applicable
                applyPUTFunction (item, sql);
            }

            // Only declarations get the AS/LABEL/FORMAT suffix, and it comes after all wrapping.
            if (declareOrReference == EXP_GEN_DECLARATION) {
                String strAlias = item.getResultSetID ();
                createColumnSuffix (sql, item, strAlias);
            }
        }
        return sql.toString ();
    }

    /**
     * This method helps in appending analysis function if applicable.
     * @param item the data item.
     * @param sql the sql to wrap in the analysis function.
     * @throws GenerationException if an error occurs while generating SQL.
     */
    public void applyAnalysisFunction (DataItem item, StringBuffer sql)
    throws GenerationException {
        if (Logger.isDebugEnabled (this)) {
            Logger.debug (new StringBuffer ("applyAnalysisFunction: item=").append (item).toString (), this);
        }
        Function function = returnAnalysisFunction (item);
        if (function != null) {
            Object[] insertText = { sql.toString () };
            // Uses the one-argument template. For example, a template SUM({0}) with t.x gives
            // SUM(t.x). The buffer is replaced in place, so the caller's buffer holds the wrapped
            // text.
            String syntaxTemplate = function.getSyntaxTemplateFor (1);
            String newSql = MessageFormat.format (syntaxTemplate, insertText);
            sql.replace (0, sql.length (), newSql);
        }
    }

    /**
     * Returns the Analysis function to apply for the DataItem, if applicable.
     * @param item the item.
     * @return the analysis function to apply.
     */
    public Function returnAnalysisFunction (DataItem item) {
        Function returnValue = null;

        DataItemActionType usage = null;
        Function function = null;

        // obtain usage and aggregate function from data item reference if dataItemReference was passed
        if (item instanceof DataItemReference) {
            // A reference's own usage and aggregation override those of the item it refers to.
            // Each falls back to the item separately when null.
            usage = ((DataItemReference) item).getUsage ();
            function = ((DataItemReference) item).getAggregationType ();
        }

        // if not obtained from data item reference, then obtain it from the data item
        if (usage == null) {
            usage = item.getUsage ();
        }
        if (function == null) {
            function = item.getAggregationType ();
        }

        // check the conditions and return the valid aggregate function
        if (usage == DataItemActionType.USAGE_AGGREGATE &&
                (function != null)) {
            // Only aggregate usage with a non-null function is wrapped.
            returnValue = function;
        }
        if (Logger.isDebugEnabled (this)) {
            Logger.debug (new StringBuffer ("returnAnalysisFunction: usage=").append (usage).toString (), this);
            Logger.debug (new StringBuffer ("returnAnalysisFunction: function=").append (function).toString (), this);
        }
        return returnValue;
    }

    /**
     * Checks if there is a match for the supplied data item on the select list.
     * If there is a match, then the alias name is returned, else null.
     * @param dataItem item for which a match in the select list is found.
     * @param exprValues the map of expression and their processed values.
     * @return String representing alias name if there is a match, otherwise null.
     * @throws GenerationException if an error occurs while generating SQL.
     */
    public String getAliasMatching (DataItem dataItem, Map exprValues)
    throws GenerationException {
        // get Dbms Processor
        DataSelectionProcessorAbstract dsProcessor =
            getDataSelectionProcessor ();

        String alias = null;
        // An item selected with an output result role is referred to directly by its own result
        // set ID.
        if (isNonHiddenResultItem (dataItem)) {
            alias = dsProcessor.generateIdentifier (dataItem.getResultSetID ());
        }
        // Otherwise the item's generated SQL is compared, text for text, with that of each
        // select-list item needed for post-processing, and the first match lends its alias. Two
        // items that generate the same text share an alias.
        if (alias == null) {

            // Get generated SQL for the dataItem
            String itemSQL = generateComparableExpressionSQL (dataItem, exprValues);

            List selectedItems = _dataSelection.getSelectedItems ();
            Iterator it = selectedItems.iterator ();
            while (it.hasNext () && alias == null) {
                // obtain the data item on select list
                SelectedItem selectedItem = (SelectedItem) it.next ();
                DataItem resultItem = selectedItem.getItem ();
                Role role = selectedItem.getRole ();
                boolean isNeededForPostProcess =
                    dsProcessor.isNeededForPostProcess (_dataSelection, resultItem, role);
                if (isNeededForPostProcess) {
                    // Both sides are built by generateComparableExpressionSQL, so equal
                    // expressions give equal text.
                    String resultItemSql = generateComparableExpressionSQL (resultItem, exprValues);
                    // Compare SQL of the item on select list with generated SQL
                    if (itemSQL.equals (resultItemSql)) {
                        // matched the items. return the alias name of the matched select list item.
                        alias = dsProcessor.generateIdentifier (resultItem.getResultSetID ());
                    }
                }
            }
        }
        return alias;
    }

    /**
     * This method is responsible for the formatting component and the aliasing of
     * the OMA SQL Column: it appends the alias, label and format, where applicable.
     *
     * @param sql this holds the generated sql.
     * @param item the item, note actions will not be generated.
     * @param strAlias the alias to use for the column.
     * @throws GenerationException if an error occurs while generating SQL.
     */
    public void createColumnSuffix (StringBuffer sql, DataItem item, String strAlias)
    throws GenerationException {

        // handle the alias
        if ((strAlias != null)) {
            // append the alias keyword and name.
            sql.append (" AS ");
            sql.append (getDataSelectionProcessor ().generateIdentifier (strAlias));
        }

        String strLabel = item.getLabel ();
        if (strLabel != null) {
            // Generate quoted LABEL= value
            sql.append (" LABEL=");
            // The label is written as a quoted literal.
            sql.append (GenerationUtil.generateQuotedLiteral (strLabel));
        }

        // When PUT applies, the value is already formatted text, so no FORMAT= is added.
        if (!isPUTFunctionApplicable (item)) {
            String strFormat = GenerationUtil.generateFormatOrNull (item);
            if (strFormat != null && strFormat.length () > 0) {
                // Generate the FORMAT= value
                sql.append (" FORMAT=");
                sql.append (strFormat);
                sql.append ("");
            } else if (item.isFormattingForced () && item.getExpressionTypeIgnoringFormattingForced () == 3) {
                // A forced-formatted item with no format whose type, ignoring the forcing, is 3
                // gets FORMAT=$.
                sql.append (" FORMAT=$.");
            }
        }
    }

    /**
     * This method helps to apply the PUT function where applicable
     * @param item DataItem to apply the PUT function on
     * @param sql StringBuffer containing the sql to apply the put function on.
     * @throws GenerationException if the server properties cannot be obtained.
     */
    public void applyPUTFunction (DataItem item, StringBuffer sql)
    throws GenerationException {

        if (isPUTFunctionApplicable (item)) {
            String format = GenerationUtil.getSqlOutputFormat (item);
            // Get the Server Properties to apply the Put function.
            ServerProperties sp = null;
            try {
                // Server properties come from the item's business model, not from the data
                // selection.
                sp = item.getBusinessModel ().getServerProperties ();
            } catch (MetadataException e) {
                throw new GenerationException (IQDataServicesResourceBundle.getMessageFormatter (
                        "SQLExpressionAbstract.applyPUTFunction.MetadataException.txt"), e);
            }
            String putSql = GenerationUtil.generatePut (sp, sql.toString (), format);
            sql.replace (0, sql.length (), putSql);
        }
    }

    /**
     * This method helps identify if the PUT function is applicable for the
     * sql.
     * @param item the dataItem item to be checked if the PUT function is applicable.
     * @return whether the PUTFunction is applicable or not
     * @throws GenerationException if an error occurs checking the format.
     */
    public boolean isPUTFunctionApplicable (DataItem item)
    throws GenerationException {
        return (item.isFormattingForced () && GenerationUtil.isFormatTransforming (item));
    }

    /**
     * Generate SQL of the expression for comparison.
     * @param dataItem the dataItem to generate SQL.
     * @param exprValues the map of expression and their processed values.
     * @return the SQL of the supplied data item
     * @throws GenerationException if error occurs generating the SQL.
     */
    private String generateComparableExpressionSQL (DataItem dataItem, Map exprValues)
    throws GenerationException {
        StringBuffer itemSql = new StringBuffer ();
        ExpressionInterface expr = dataItem.getExpression ();
        // A fraction of total is compared by its toString text.
        if (expr instanceof FractionOfTotalExpression) {
            itemSql.append (expr.toString ());
        } else {
            itemSql.append (generateExpressionSQL (expr,
                    EXP_GEN_DECLARATION_SHORT, exprValues));
            applyAnalysisFunction (dataItem, itemSql);
        }
        // PUT is applied in both branches.
        applyPUTFunction (dataItem, itemSql);
        return itemSql.toString ();
    }

    /*
     * Returns whether the given dataItem is selected on the data selection
     * with an output result role.
     */
    private boolean isNonHiddenResultItem (DataItem dataItem) {
        boolean isResultItem = false;
        if (dataItem != null) {
            for (Iterator iter = _dataSelection.getSelectedItems ().iterator (); iter.hasNext ();) {
                SelectedItem selectedItem = (SelectedItem) iter.next ();
                DataItem resultItem = selectedItem.getItem ();
                Role role = selectedItem.getRole ();
                // Matching uses equals, and only a selected item with an output result role
                // counts.
                if (dataItem.equals (resultItem)) {
                    boolean isOutputResultItem = Role.isOutputResultRole (_dataSelection, role);
                    if (isOutputResultItem) {
                        isResultItem = true;
                        break;
                    }
                }
            }
        }
        return isResultItem;
    }

    /**
     * Returns whether the supplied expression is a range (or date period) prompt or not.
     * @param expression prompt or other kind of expression.
     * @return a boolean indicating if this expression is a range prompt or not.
     * @throws GenerationException if some problem occurs retrieving prompt values
     */
    private boolean isPromptedRange (ExpressionInterface expression)
    throws GenerationException {
        boolean result = false;

        // Non-prompt expressions are never ranges here, even if they contain prompts.
        if (expression instanceof Prompt) {
            if (ExpressionUtil.isRangePrompt ((Prompt) expression)) {
                result = true;
            } else {
                // Otherwise check whether the user-entered prompt value is a
                // date period, so that it can be treated as a range.

                PromptDefinitionInterface definition =
                    ((Prompt) expression).getPromptDefinition ();
                // Reads the current prompt value, so the same prompt can be a range for one set of
                // prompt values and not for another.
                PromptValuesInterface promptValues = _dataSelection.getPromptValues ();
                try {
                    Object definitionValue = promptValues.getPromptValue (definition);
                    if (definitionValue instanceof DatePeriod) {
                        DatePeriod dp = (DatePeriod) definitionValue;
                        DateTypes dts = dp.getPeriodType ();
                        // A period typed DATE, TIMESTAMP or TIME is not a range. This matches
                        // extractValues, which splits only the other period types into start and
                        // end.
                        if (dts != null && dts != DateTypes.DATE
                                && dts != DateTypes.TIMESTAMP && dts != DateTypes.TIME) {
                            result = true;
                        }
                    }
                } catch (PromptValueNotFoundException e) {
                    Object[] msgArgs = { definition.getPromptName (), definition, _dataSelection };
                    MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter (
                            "SQLExpressionAbstract.ErrRetrieve.fmt.txt", msgArgs);
                    throw new GenerationException (msg, e);
                }
            }
        }

        return result;
    }

    /**
     * Applies a text definition's transforms in list order. Example: "  ab " with [TRIM,
     * UPPERCASE] gives "AB". Other definitions return the value unchanged.
     */
    private String applyPromptTransforms (PromptDefinitionInterface promptDef,
            String value,
            Locale locale) {
        String result = value;

        if (promptDef != null) {
            // Only TextDefinition supports the text transformation capability
            if (promptDef instanceof TextDefinitionInterface) {
                TextDefinitionInterface textDef = (TextDefinitionInterface) promptDef;
                java.util.List valueTransforms = textDef.getValueTransforms ();
                if (valueTransforms != null && !valueTransforms.isEmpty ()) {
                    int numOfTransforms = valueTransforms.size ();
                    for (int i = 0; i < numOfTransforms; i++) {
                        // This could be any type of Object!
                        Object objTransform = valueTransforms.get (i);
                        // Unrecognized string transforms are ignored without a message, while
                        // transforms that are not strings are logged.
                        if (objTransform instanceof String) {
                            String transform = (String) objTransform;
                            // Support Java transform(s)
                            if (transform.equals ("UPPERCASE")) {
                                result = result.toUpperCase (locale);
                            } else if (transform.equals ("LOWERCASE")) {
                                result = result.toLowerCase (locale);
                            } else if (transform.equals ("TRIM")) {
                                result = result.trim ();
                            }
                        } else {
                            Logger.debug (new StringBuffer ("The prompt transform is not of type ").append (
                            "string").append (" (").append (objTransform.toString ()).append (")").toString (),
                            this);
                        }
                    }
                } else {
                    /*
                     * Prompts without value transforms may specify an upper case
                     * transform through the prompt definition's user info.
                     */
                    Object upcasedObject = promptDef.getUserInfo ().get ("promptValueUpperCased");
                    if (Logger.isDebugEnabled (this)) {
                        Logger.debug (new StringBuffer (
                        "[pre v920] Prompt-upcasedObject = ").append (upcasedObject).toString (), this);
                    }
                    // Used only when no transforms are listed. The user info entry
                    // promptValueUpperCased may be a Boolean or a String, and Boolean.valueOf
                    // accepts only "true" in any case.
                    if (upcasedObject != null) {
                        boolean upcase = false;
                        if (upcasedObject instanceof String) {
                            upcase = Boolean.valueOf ((String) upcasedObject).booleanValue ();
                        } else if (upcasedObject instanceof Boolean) {
                            upcase = ((Boolean) upcasedObject).booleanValue ();
                        } else {
                            Logger.debug ("The object returned from UserInfo map on the prompt definition " +
                                    "is not a String or a Boolean object", this);
                        }
                        // No other transform has run on this path, so uppercasing the original
                        // value is the same as uppercasing result.
                        if (upcase)
                            result = value.toUpperCase (locale);
                    }
                } // if (valueTransforms != null &&
            }
        }

        return result;
    }

    /**
     * Sets whether the macroized representation of expressions is to be used when possible
     * when generating expressions.
     *
     * @param executeMacroExpressions whether macroized representation of expressions is to be used when possible.
     */
    public void setExecuteMacroExpressions (boolean executeMacroExpressions) {
        // Affects only expressions generated afterwards. Either this flag or the relative-date
        // flag enables independent-expression mapping.
        _executeMacroExpressions = executeMacroExpressions;
    }

    /*
     * Set the property about whether to use Alternative method of expression generation
     * for relative dates.
     * @param useAltSyntaxForRelDate
     */
    public void setUseAltSyntaxForRelDate (boolean useAltSyntaxForRelDate) {
        _useAltSyntaxForRelDate = useAltSyntaxForRelDate;
    }

    /**
     * This method helps to add comment around the given comment.
     * The '/*' andor '*\/' is replaced with equivalent character '/_' andor '_\/'.
     * @param comment the comment text.
     * @return the SQL comment, or an empty string if the comment is null or empty.
     */
    private String generateSQLComment (String comment) {
        StringBuffer sqlComment = new StringBuffer ();
        if (comment != null && comment.length () > 0) {
            // Replace starting of nested comment with equivalent to '/_'
            String tComment = comment.replaceAll ("/\\*", "/_");
            // Replace end of nested comment with equivalent to '_/'
            tComment = tComment.replaceAll ("\\*/", "_/");
            sqlComment.append ("/*").append (tComment).append ("*/");
        }
        return sqlComment.toString ();
    }

    /**
     * Validates whether the prompt's user-entered value is a '*' (ALL), which represents
     * special value ALL.
     * @param expression prompt or other kind of expression.
     * @return a boolean indicating whether expression contains * (ALL) or not.
     * @throws GenerationException if some problem occurs retrieving prompt values
     */
    private boolean returnsSpecialValuesALL (ExpressionInterface expression)
    throws GenerationException {
        // Reports whether the expression, or any prompt among its resources, currently holds ALL.
        // Non-prompt expressions are searched with getResources and the mask 65531.
        boolean isSpecialValuesALL = false;

        if (expression instanceof Prompt) {
            PromptDefinitionInterface definition = ((Prompt) expression).getPromptDefinition ();
            try {
                if (definition instanceof ValueProviderDefinitionInterface) {
                    ValueProviderInterface valueProver =
                        ((ValueProviderDefinitionInterface) definition).getValueProvider ();
                    // Only dynamic providers are checked here. For static providers ALL is
                    // expanded by processSpecialValues, so it is not reported here.
                    if (valueProver instanceof DynamicValueProviderInterface) {
                        // The user-entered prompt values to obtain SpecialValues.ALL
                        // This is supported only for Dynamic prompt values
                        PromptValuesInterface promptValues = _dataSelection.getPromptValues ();
                        Object definitionValue = promptValues.getPromptValue (definition);
                        isSpecialValuesALL = containsSpecialValuesALL (definitionValue);
                    }
                }
            } catch (PromptValueNotFoundException e) {
                Object[] msgArgs = { definition.getPromptName (), definition, _dataSelection };
                MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter (
                        "SQLExpressionAbstract.ErrRetrieve.fmt.txt", msgArgs);
                throw new GenerationException (msg, e);
            }
        } else if (expression != null) {
            // Find if any of the prompt in the expression return SpecialValues.ALL.
            List prompts = expression.getResources (Prompt.class, 65531);
            if (prompts != null && !prompts.isEmpty ()) {
                Iterator iter = prompts.iterator ();
                while (!isSpecialValuesALL && iter.hasNext ()) {
                    // Stops at the first prompt that returns ALL.
                    isSpecialValuesALL = returnsSpecialValuesALL ((Prompt) iter.next ());
                }
            }
        }

        return isSpecialValuesALL;
    }

    /**
     * Accepts a single value, a List or an Object[], and stops at the first ALL. For lists and
     * arrays, equals is called on each element, so elements must be non-null.
     */
    private boolean containsSpecialValuesALL (Object definitionValue) {
        boolean isSpecialValuesALL = false;
        if (definitionValue instanceof List) {
            Iterator it = ((List) definitionValue).iterator ();
            while (it.hasNext () && !isSpecialValuesALL) {
                isSpecialValuesALL = it.next ().equals (SpecialValues.ALL);
            }
        } else if (definitionValue instanceof Object[]) {
            Object[] arrayValues = (Object[]) definitionValue;
            for (int i = 0, length = arrayValues.length; i < length && !isSpecialValuesALL; i++) {
                isSpecialValuesALL = arrayValues[i].equals (SpecialValues.ALL);
            }
        } else {
            isSpecialValuesALL = SpecialValues.ALL.equals (definitionValue);
        }

        return isSpecialValuesALL;
    }

    /**
     * Returns the SQL of a non-aggregate function (such as Min or Max) over the range values,
     * using the function from the server properties if available, otherwise a function
     * named by the function token text.
     * @param functionTokenText the string representation of the function to generate.
     * @param svrPropsFuncID a navigation term name of the function as expected in
     * the dbms server properties.
     * @param exprValues a map containing values that can be used to obtain string
     * representations of the expressions.
     * @param rangeValues is the values to pass to the function that will be used to calculate the function overall value.
     * @return the sql representing the calculated function.
     * @throws MetadataException if there is invalid metadata obtaining the function.
     * @throws GenerationException if any errors occur generating SQL.
     */
    private String generateNonAggregateFunction (String functionTokenText, String svrPropsFuncID,
            int declareOrReference, Map exprValues, List rangeValues)
    throws GenerationException, MetadataException {
        // either get function call in this context from the metamodel
        // or if the function isn't in the metamodel just get the functionName
        // by default by assuming the calculated dbms function name will match
        // and the same language construct will be used.
        ServerProperties srvProps = _dataSelection.getServerProperties ();
        // The server function is looked up by ID. With no server properties, the fallback template
        // is used.
        Function function = srvProps == null ? null : srvProps.getFunctionByID (svrPropsFuncID);

        String sql;

        if (function == null) {
            // create a syntax with number of arguments equal to the range values and
            // with the function token name at the beginning.
            StringBuffer template = new StringBuffer ();
            // Fallback example: Min with three values builds Min({0},{1},{2}), so v1, v2 and v3
            // yield Min(v1,v2,v3).
            if (rangeValues != null && rangeValues.size () > 1) {
                template.append (functionTokenText).append ('(');
                boolean addComma = false;
                for (int index = 0; index < rangeValues.size (); index++) {
                    if (addComma) {
                        template.append (',');
                    } else {
                        addComma = true;
                    }
                    template.append (new StringBuffer ("{").append (index).append ("}").toString ());
                }
                template.append (')');
            } else {
                // With one value or none, the fallback is just ({0}), the value in parentheses.
                template.append ("({0})");
            }
            // functionTokenText also serves as the message context. canWrap is false, so no second
            // pair of parentheses is added.
            sql = extractString (functionTokenText, template.toString (), rangeValues, exprValues, false, false, false);
        } else {
            // The server function goes through generateExpressionSQL as a FunctionCall, so the
            // optimizer and independent-expression mapping may apply to it.
            sql = generateExpressionSQL (new FunctionCall (function, rangeValues), declareOrReference, exprValues);
        }

        return sql;
    }
}
