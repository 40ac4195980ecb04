/*
 * Builds an in-memory information map with one SALES table and three data items, binds an
 * anonymous SQLExpressionAbstract to a query over that map, and compares the trimmed SQL text that
 * generateExpressionSQL returns for conditions, function calls, dates, prompts, subqueries and
 * formatting. setUp runs before each test, so every test starts with a fresh map, query and prompt
 * values. The helpers item, prompt and sql all work on those shared fields. Prompt values are
 * stored on m_query, the same selection the generator and its processor are bound to, before the
 * prompt itself is created.
 */
package com.ralnoro.iquery.strategies.sas.oma.relational.composite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.SpecialValues;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.DateValueExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FunctionCall;
import com.ralnoro.iquery.metadata.expr.relational.CompareWithQueryResultsExpression;
import com.ralnoro.iquery.metadata.expr.relational.DataItemFormattingExpression;
import com.ralnoro.iquery.metadata.expr.relational.InQueryResultsExpression;
import com.ralnoro.iquery.metadata.expr.relational.RelativeDateValueExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Like;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryColumn;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryFactory;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryTable;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.strategies.sas.oma.relational.subqueries.RelationalDataSelectionProcessor;
import com.ralnoro.prompts.DynamicValueProviderInterface;
import com.ralnoro.prompts.definitions.PromptDataType;
import com.ralnoro.prompts.definitions.PromptDefinition;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.storage.valueprovider.StaticValueProvider;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.util.ValueItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The SAS SQL text that SQLExpressionAbstract.generateExpressionSQL writes for the expressions of a
 * query on a table SALES (REGION, AMOUNT summed and shown in DOLLAR12.2, SALEDATE).
 */
public class SQLExpressionAbstractTest {

    /**
     * Holds the table source and every data item; item() registers each new item here.
     */
    private InformationMap m_map;
    private DataSelection m_query;
    private DataItem m_region;
    private DataItem m_amount;
    private DataItem m_date;
    /**
     * Only generateExpressionSQL is exercised, so the two abstract methods of the anonymous
     * subclass are empty stubs.
     */
    private SQLExpressionAbstract m_generator;

    @BeforeEach
    public void setUp() throws Exception {
        m_map = IntelligentQueryMetadataServiceFactory.newService().newInformationMap(null, Locale.US);
        InMemoryTable table = InMemoryFactory.getInstance().newTable();
        table.setLabel("SALES");
        // REGION is character of length 10, AMOUNT numeric of length 8, and SALEDATE numeric of
        // length 8 carrying the DATE9. format.
        table.setColumns(Arrays.asList(new InMemoryColumn("REGION", "C", 10, null), new InMemoryColumn("AMOUNT", "N", 8, null),
                new InMemoryColumn("SALEDATE", "N", 8, "DATE9.")));
        DataSourceTable source = m_map.newDataSourceTable(new AccessPathToRelationalData(null,
                InMemoryFactory.getInstance().newSASLibrary("SALESLIB", "/data", "BASE", "")), table);
        m_map.addDataSource(source);
        // Each item points at a column looked up by SAS name; the expected SQL refers to these
        // columns through the alias t1 of the only table.
        m_region = item("Region", source.getColumnWithSasName("REGION"));
        m_amount = item("Amount", source.getColumnWithSasName("AMOUNT"));
        // SUM aggregation with aggregate usage makes each reference to m_amount come out as
        // SUM(t1.AMOUNT), and DOLLAR12.2 is the format the PUT test expects.
        m_amount.setAggregationType(ServerProperties.getDefault().getFunctionByID("SUM"));
        m_amount.setUsage(DataItemActionType.USAGE_AGGREGATE);
        m_amount.setFormat("DOLLAR12.2");
        m_date = item("Date", source.getColumnWithSasName("SALEDATE"));
        m_query = DataSelectionFactory.newDataSelection(m_map);
        // Only Region is a result column; Amount and Date still resolve because they belong to the
        // same map.
        m_query.addResultItem(m_region, Role.COLUMN);
        m_generator = new SQLExpressionAbstract() {
            public void prepareSQL() {
            }

            public String writeSQL() {
                return "";
            }
        };
        m_generator.setDataSelection(m_query);
        // The processor is built on the same query the generator was given, so both see the same
        // items and prompt values.
        m_generator.setDataSelectionProcessor(new RelationalDataSelectionProcessor(m_query));
    }

    /**
     * Creates, labels and registers an item so the map owns it next to its data source.
     */
    private DataItem item(String label, ExpressionInterface expression) throws Exception {
        DataItem item = m_map.newDataItem();
        item.setLabel(label);
        item.setExpression(expression);
        m_map.addBusinessItem(item);
        return item;
    }

    /**
     * Trimming drops only leading and trailing spaces, so inner spacing such as the double space
     * after IN stays in the compared text.
     */
    private String sql(ExpressionInterface expression) throws GenerationException {
        return m_generator.generateExpressionSQL(expression, SQLComponentAbstract.EXP_GEN_DECLARATION_SHORT, null).trim();
    }

    private static ConstantExpression text(String value) {
        return new ConstantExpression(value, ExpressionInterface.TYPE_CHARACTER);
    }

    private static ConstantExpression number(String value) {
        return new ConstantExpression(value, ExpressionInterface.TYPE_NUMERIC);
    }

    /**
     * A null value stores nothing, leaving the prompt without a value, which the last test expects
     * to fail.
     */
    private Prompt prompt(PromptDefinition definition, int type, Object value) throws Exception {
        if (value != null)
            m_query.getPromptValues().setPromptValue(definition, value);
        return m_map.newPrompt(definition, type);
    }

    @Test
    public void writesPredicatesFunctionsDatesPromptsAndFormats() throws Exception {
        // With '*' set as the many-character wildcard, the pattern "E*" is written as "E%", and
        // the UPCASE call wraps the column.
        SimpleConditionalExpression_Like like = new SimpleConditionalExpression_Like();
        like.setWhatToCompare(new FunctionCall(ServerProperties.getDefault().getFunctionByID("UPCASE"), Arrays.asList(m_region)));
        like.setPatternExpression(text("E*"));
        like.setMatchManyCharacter(Character.valueOf('*'));
        assertEquals("UPCASE(t1.REGION) LIKE \"E%\"", sql(like));

        // AND joins the two conditions inside one pair of parentheses; the BETWEEN bounds are
        // written as the numeric constants 10 and 20.
        assertEquals("(t1.REGION = \"East\" AND SUM(t1.AMOUNT) BETWEEN 10 AND 20)", sql(new CompoundConditionalExpression(
                new SimpleConditionalExpression_Comparison(m_region, ComparisonOperator.COMPARE_EQ, text("East")),
                ConditionalRelationType.AND, new SimpleConditionalExpression_Between(m_amount, number("10"), number("20")))));

        // The date 2001-02-01 is written as the SAS date literal '01FEB2001'd.
        assertEquals("t1.SALEDATE >= '01FEB2001'd", sql(new SimpleConditionalExpression_Comparison(m_date,
                ComparisonOperator.COMPARE_GE, new DateValueExpression(java.sql.Date.valueOf("2001-02-01")))));
        // Three months back aligned to the beginning becomes INTNX('MONTH', TODAY(), -3,
        // 'BEGINNING'); the multiplier 3 is written negated.
        RelativeDateValueExpression threeMonthsAgo = new RelativeDateValueExpression();
        threeMonthsAgo.setShiftUnit("MONTH");
        threeMonthsAgo.setShiftMultiplier(3);
        threeMonthsAgo.setAlignment(RelativeDateValueExpression.ALIGN_BEGINNING);
        assertEquals("t1.SALEDATE < INTNX('MONTH', TODAY(), -3, 'BEGINNING')", sql(new SimpleConditionalExpression_Comparison(m_date,
                ComparisonOperator.COMPARE_LT, threeMonthsAgo)));

        // A multi-valued text prompt with the UPPERCASE transform turns East and West into
        // "EAST","WEST" inside the IN list.
        TextDefinition regions = new TextDefinition("P1", "Regions");
        regions.setMultipleValues(true);
        regions.addValueTransform("UPPERCASE");
        SimpleConditionalExpression_In in = new SimpleConditionalExpression_In();
        in.setWhatToCompare(m_region);
        in.setComparisonList(Arrays.asList(prompt(regions, ExpressionInterface.TYPE_CHARACTER, Arrays.asList("East", "West"))));
        assertEquals("t1.REGION IN  ( \"EAST\",\"WEST\" )", sql(in));
        // The numeric prompt value is given as the string "12" and is written as 12.0.
        Prompt minimum = prompt(new PromptDefinition("P2", "Minimum", PromptDataType.NUMERIC), ExpressionInterface.TYPE_NUMERIC, "12");
        assertEquals("SUM(t1.AMOUNT) > 12.0", sql(new SimpleConditionalExpression_Comparison(m_amount, ComparisonOperator.COMPARE_GT, minimum)));

        // With true the aggregated expression is wrapped in PUT with the item's format; with false
        // it is written unchanged.
        assertEquals("PUT(SUM(t1.AMOUNT), DOLLAR12.2)", sql(new DataItemFormattingExpression(m_amount, true)));
        assertEquals("SUM(t1.AMOUNT)", sql(new DataItemFormattingExpression(m_amount, false)));
    }

    @Test
    public void comparesWithTheResultsOfASubquery() throws Exception {
        // Only the start of the subquery text is checked, since the column alias after "as" is
        // produced by the generator.
        DataSelection regions = DataSelectionFactory.newDataSelection(m_map);
        regions.addResultItem(m_region, Role.COLUMN);
        InQueryResultsExpression in = new InQueryResultsExpression();
        in.setWhatToCompare(m_region);
        in.setQuery(regions);
        assertTrue(sql(in).startsWith("t1.REGION IN (select t1.REGION as "), sql(in));

        DataSelection amounts = DataSelectionFactory.newDataSelection(m_map);
        amounts.addResultItem(m_amount, Role.COLUMN);
        CompareWithQueryResultsExpression atLeastAll = new CompareWithQueryResultsExpression();
        atLeastAll.setWhatToCompare(m_amount);
        atLeastAll.setQuery(amounts);
        atLeastAll.setComparisonOperator(ComparisonOperator.COMPARE_GE);
        // Comparing with all result values puts ALL between the operator and the subquery.
        atLeastAll.setComparisonType(CompareWithQueryResultsExpression.ComparisonType.COMPARE_WITH_ALL_QUERY_RESULT_VALUES);
        assertTrue(sql(atLeastAll).startsWith("SUM(t1.AMOUNT) >= ALL (select SUM(t1.AMOUNT) as "), sql(atLeastAll));
    }

    @Test
    public void equalBetweenBoundsMakeAComparison() throws Exception {
        // With equal bounds the BETWEEN collapses to a single comparison, and negation turns it
        // into <> 10.
        SimpleConditionalExpression_Between between = new SimpleConditionalExpression_Between(m_amount, number("10"), number("10"));
        between.setIsNegated(true);
        assertEquals("SUM(t1.AMOUNT) <> 10", sql(between));
    }

    @Test
    public void promptsForAllOrWithoutValueFollowTheirValueLists() throws Exception {
        // ALL of a static list stands for its values
        TextDefinition pick = new TextDefinition("P3", "Pick");
        // With a static value list, ALL is replaced by the list's values in their given order.
        pick.setValueProvider(new StaticValueProvider(Arrays.asList(new ValueItem("East", "East"), new ValueItem("West", "West"))));
        SimpleConditionalExpression_In in = new SimpleConditionalExpression_In();
        in.setWhatToCompare(m_region);
        in.setComparisonList(Arrays.asList(prompt(pick, ExpressionInterface.TYPE_CHARACTER, SpecialValues.ALL)));
        assertEquals("t1.REGION IN  ( \"East\",\"West\" )", sql(in));

        // ALL of a computed list matches everything, only for equality
        TextDefinition computed = new TextDefinition("P4", "Pick");
        // This provider returns empty lists and no data type, so ALL cannot be expanded into
        // values.
        computed.setValueProvider(new DynamicValueProviderInterface() {
            public Object getValues(Locale locale, ValueType type) {
                return new ArrayList();
            }

            public Object getValues(Locale locale) {
                return new ArrayList();
            }

            public DataTypeInterface getDataType() {
                return null;
            }

            public boolean isValueDisplayed() {
                return false;
            }
        });
        Prompt all = prompt(computed, ExpressionInterface.TYPE_CHARACTER, SpecialValues.ALL);
        // Equality with ALL becomes the always-true 1=1 followed by the original condition in a
        // SQL comment, while not-equal cannot be written and throws.
        assertEquals("1=1/*t1.REGION = ALL*/", sql(new SimpleConditionalExpression_Comparison(m_region, ComparisonOperator.COMPARE_EQ, all)));
        assertThrows(GenerationException.class, () -> sql(new SimpleConditionalExpression_Comparison(m_region, ComparisonOperator.COMPARE_NEQ, all)));

        // a prompt without value cannot be written
        Prompt minimum = prompt(new PromptDefinition("P5", "Minimum", PromptDataType.NUMERIC), ExpressionInterface.TYPE_NUMERIC, null);
        // The P5 prompt has no stored value, so writing the comparison throws GenerationException.
        assertThrows(GenerationException.class, () -> sql(new SimpleConditionalExpression_Comparison(m_amount, ComparisonOperator.COMPARE_GT, minimum)));
    }
}
