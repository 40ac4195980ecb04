package com.ralnoro.iquery.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.LookThroughDataSelection;
import com.ralnoro.iquery.metadata.business.QualifiedColumn;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.business.impl.DataSourceCubeImpl;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.DateValueExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.metadata.expr.TimestampValueExpression;
import com.ralnoro.iquery.metadata.expr.relational.RelativeDateValueExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryColumn;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryFactory;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryTable;
import com.ralnoro.iquery.metadata.physical.olap.AllLevel;
import com.ralnoro.iquery.metadata.physical.oma.OMADimension;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.metadata.physical.oma.OMAMeasure;
import com.ralnoro.iquery.metadata.serverprop.ConnectionType;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The business query model held in memory: a map on a table with data items and a filter,
 * queries on it, the text of expressions, and the XML round trip and copies of queries.
 */
public class BusinessModelTest {

    /** A map on the table SALES (REGION, AMOUNT, SALEDATE) with items Region, Amount, Double amount and the filter East. */
    static final class SalesMap {
        final IntelligentQueryMetadataServiceInterface service = IntelligentQueryMetadataServiceFactory.newService();
        final InformationMap map;
        final DataSourceTable source;
        final DataItem region;
        final DataItem amount;
        final DataItem doubled;
        final FilterItem east;

        SalesMap() throws Exception {
            map = service.newInformationMap(null, Locale.US);
            map.setLabel("Sales");
            InMemoryTable table = InMemoryFactory.getInstance().newTable();
            table.setLabel("SALES");
            InMemoryColumn saleDate = new InMemoryColumn("SALEDATE", "N", 8, "DATE9.");
            table.setColumns(Arrays.asList(new InMemoryColumn("REGION", "C", 10, null), new InMemoryColumn("AMOUNT", "N", 8, "DOLLAR12.2"), saleDate));
            source = map.newDataSourceTable(new AccessPathToRelationalData(), table);
            map.addDataSource(source);
            region = item("Region", source.getColumnWithSasName("REGION"));
            amount = item("Amount", source.getColumnWithSasName("AMOUNT"));
            amount.setAggregationType(ServerProperties.getDefault().getFunctionByID("SUM"));
            amount.setUsage(DataItemActionType.USAGE_AGGREGATE);
            doubled = item("Double amount", new ResourceAwareStringExpression(map, "<<" + amount.getID() + ">> * 2",
                ExpressionInterface.TYPE_NUMERIC, ResourceScope.BUSINESS_SCOPE));
            east = map.newFilterItem();
            east.setLabel("East");
            east.setExpression(new SimpleConditionalExpression_Comparison(region, ComparisonOperator.COMPARE_EQ,
                new ConstantExpression("East", ExpressionInterface.TYPE_CHARACTER)));
            map.addBusinessItem(east);
        }

        DataItem item(String label, ExpressionInterface expression) throws Exception {
            DataItem item = map.newDataItem();
            item.setLabel(label);
            item.setExpression(expression);
            map.addBusinessItem(item);
            return item;
        }

        /** A query: Region (column, sorted), Amount (column), filtered on East, distinct rows. */
        DataSelection query() throws Exception {
            DataSelection ds = DataSelectionFactory.newDataSelection(map);
            ds.setLabel("East sales");
            DataItemReference r = ds.newDataItemReference(region);
            ds.addBusinessItem(r);
            ds.addResultItem(r, Role.COLUMN);
            r.setSortDirection(DataItemActionType.SORT_ASCENDING);
            DataItemReference a = ds.newDataItemReference(amount);
            ds.addBusinessItem(a);
            ds.addResultItem(a, Role.COLUMN);
            DataItemReference hidden = ds.newDataItemReference(doubled);
            ds.addBusinessItem(hidden);
            ds.addResultItem(hidden, Role.HIDDEN);
            ds.setFilters(new ArrayList(Arrays.asList(east)));
            ds.setQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES, true);
            ds.setSortOrderPrecedence(Arrays.asList(r));
            return ds;
        }
    }

    static Element newRoot(String name) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement(name);
        doc.appendChild(root);
        return root;
    }

    static String xml(Node node) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }

    static List labels(List items) {
        List out = new ArrayList();
        for (int i = 0; i < items.size(); i++)
            out.add(((DataItem) items.get(i)).getLabel());
        return out;
    }

    @Test
    public void modelHoldsItemsSourcesAndQueries() throws Exception {
        SalesMap s = new SalesMap();
        assertEquals(StructureOfData.RELATIONAL, s.map.getStructure());
        assertEquals(4, s.map.getObjects(false, com.ralnoro.iquery.metadata.business.BusinessItem.class).size());
        assertSame(s.region, s.map.getBusinessItemByID(s.region.getID()));
        assertThrows(InvalidIDException.class, () -> s.map.getBusinessItemByID("nothing"));
        QualifiedColumn column = (QualifiedColumn) s.region.getExpression();
        assertSame(s.source, column.getDataSource());
        assertSame(s.source, column.getOwningTable());
        assertEquals(ExpressionInterface.TYPE_CHARACTER, s.region.getExpressionType());
        assertEquals(ExpressionInterface.TYPE_DATE, s.source.getColumnWithSasName("saledate").getExpressionType());
        assertFalse(s.region.isCalculatedItem());
        assertTrue(s.doubled.isCalculatedItem());
        assertEquals(Arrays.asList(s.amount), s.doubled.getResources(DataItem.class, 0));
        assertEquals(Arrays.asList(column), s.region.getResources(QualifiedColumn.class, 65535));

        DataSelection ds = s.query();
        assertSame(s.map, ds.getParentBusinessModel());
        assertTrue(s.map.getChildren().contains(ds));
        assertEquals(Arrays.asList("Region", "Amount", "Double amount"), labels(ds.getResultItems()));
        assertEquals(Arrays.asList("Double amount"), labels(ds.getResultItems(Role.HIDDEN)));
        assertEquals(Role.COLUMN, ds.getResultItemRole((DataItem) ds.getResultItems().get(1)));
        assertTrue(Role.isOutputResultRole(ds, Role.COLUMN));
        assertFalse(Role.isOutputResultRole(ds, Role.HIDDEN));
        assertTrue(ds.getQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES));
        assertFalse(ds.getQueryProperty(BusinessQueryProperty.RETURN_UNFORMATTED_DATA));
        assertEquals(Arrays.asList("Region"), labels(ds.getEffectiveSortOrderPrecedence()));
        assertTrue(ds.getReasonsNotValid().isEmpty(), ds.getReasonsNotValid().toString());
        DataItemReference ref = (DataItemReference) ds.getResultItems().get(0);
        assertSame(s.region, ref.getBaseDataItem());
        assertSame(s.region.getExpression(), ref.getExpression());

        // an item of another map cannot be a result item
        SalesMap other = new SalesMap();
        assertThrows(MetadataException.class, () -> ds.addResultItem(other.region, Role.COLUMN));
    }

    @Test
    public void expressionTextNamesResources() throws Exception {
        SalesMap s = new SalesMap();
        ResourceAwareStringExpression e = (ResourceAwareStringExpression) s.doubled.getExpression();
        assertEquals("<<" + s.amount.getID() + ">> * 2", e.getText());
        Map sql = new HashMap();
        sql.put(s.amount, "SUM(t1.AMOUNT)");
        assertEquals("SUM(t1.AMOUNT) * 2", e.getText(sql));
        assertEquals("Amount * 2", StringExpressionUtil.getInstance().getReadableText(e));
        assertFalse(e.containsUserTypedAggregation());

        // resources named by label, with root., and a column through its data source
        ResourceAwareStringExpression byName = new ResourceAwareStringExpression(s.map,
            "SUM(<<Amount>>) / <<root." + s.amount.getID() + ">> + <<" + s.source.getID() + ".AMOUNT>>",
            ExpressionInterface.TYPE_NUMERIC, ResourceScope.BUSINESS_AND_PHYSICAL_SCOPE);
        assertEquals(2, byName.getResources(Object.class, 0).size());
        assertTrue(byName.containsUserTypedAggregation());
        assertEquals("SUM(Amount) / Amount + AMOUNT", StringExpressionUtil.getInstance().getReadableText(byName));
        assertThrows(InvalidIDException.class, () -> new ResourceAwareStringExpression(s.map, "<<Nothing>> + 1",
            ExpressionInterface.TYPE_NUMERIC, ResourceScope.BUSINESS_SCOPE));
        // a column is outside the business scope
        assertThrows(InvalidIDException.class, () -> new ResourceAwareStringExpression(s.map, "<<" + s.source.getID() + ".AMOUNT>>",
            ExpressionInterface.TYPE_NUMERIC, ResourceScope.BUSINESS_SCOPE));

        CompoundConditionalExpression both = new CompoundConditionalExpression(s.east.getExpression(), ConditionalRelationType.AND,
            new SimpleConditionalExpression_Comparison(s.amount, ComparisonOperator.COMPARE_GT, new ConstantExpression("100", 2)));
        assertEquals("(Region = 'East' AND Amount > 100)", StringExpressionUtil.getInstance().getReadableText(both));
        assertEquals("(<<" + s.region.getID() + ">> = 'East' AND <<" + s.amount.getID() + ">> > 100)",
            StringExpressionUtil.getInstance().getText(both));

        assertTrue(ServerProperties.getDefault().containsAggregateFunction("avg(x) + 1"));
        assertFalse(ServerProperties.getDefault().containsAggregateFunction("'SUM(' || x"));
        assertEquals("COUNT(DISTINCT {0})", ServerProperties.getDefault().getFunctionByID("countdistinct").getSyntaxTemplateFor(1));
    }

    @Test
    public void timeValuesAreSASLiterals() throws Exception {
        java.util.Calendar c = new java.util.GregorianCalendar(1960, java.util.Calendar.JANUARY, 2);
        DateValueExpression d = new DateValueExpression(new java.sql.Date(c.getTimeInMillis()));
        assertEquals(1.0, d.getSASValue(), 0.0);
        assertEquals("'02JAN1960'd", d.generateQueryText(null, ConnectionType.IOM));
        assertEquals("{d '1960-01-02'}", d.generateQueryText(null, ConnectionType.JDBC));
        c.set(java.util.Calendar.HOUR_OF_DAY, 1);
        TimestampValueExpression ts = new TimestampValueExpression(new java.sql.Timestamp(c.getTimeInMillis()));
        assertEquals(86400.0 + 3600.0, ts.getSASValue(), 0.001);
        assertEquals("'02JAN1960:01:00:00'dt", ts.generateQueryText(null, ConnectionType.IOM));
        RelativeDateValueExpression rel = new RelativeDateValueExpression();
        rel.setShiftUnit("month");
        rel.setShiftMultiplier(3);
        rel.setAlignment("BEGINNING");
        assertEquals("INTNX('MONTH', TODAY(), -3, 'BEGINNING')", rel.generateQueryText(null, ConnectionType.IOM, null));
    }

    @Test
    public void queryRoundTripsThroughXML() throws Exception {
        SalesMap s = new SalesMap();
        DataSelection ds = s.query();
        Element written = ds.write(newRoot("BusinessQuery"));
        assertEquals("DataSelection", written.getTagName());

        Map reuse = new HashMap();
        reuse.put(s.map.getReferenceInfo(), s.map);
        DataSelection read = DataSelectionFactory.readDataSelection(written, reuse, s.service, null);
        assertNotSame(ds, read);
        assertSame(s.map, read.getParentBusinessModel());
        assertEquals(ds.getID(), read.getID());
        assertEquals("East sales", read.getLabel());
        assertEquals(labels(ds.getResultItems()), labels(read.getResultItems()));
        assertEquals(Role.HIDDEN, read.getResultItemRole((DataItem) read.getResultItems().get(2)));
        assertSame(s.east, read.getFilters().get(0));
        assertSame(s.region, ((DataItemReference) read.getResultItems().get(0)).getBaseDataItem());
        assertEquals(DataItemActionType.SORT_ASCENDING, ((DataItem) read.getResultItems().get(0)).getSortDirection());
        assertSame(read.getResultItems().get(0), read.getSortOrderPrecedence().get(0));
        assertTrue(read.getQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES));
        // writing what was read gives the same XML
        assertEquals(xml(written), xml(read.write(newRoot("BusinessQuery"))));
        assertTrue(read.toXML(2).contains("SelectedItems"));
    }

    @Test
    public void copiesAndClonesAreIndependent() throws Exception {
        SalesMap s = new SalesMap();
        DataSelection ds = s.query();
        DataSelection copy = ds.copy();
        assertNotSame(ds, copy);
        assertFalse(ds.getID().equals(copy.getID()));
        assertEquals(labels(ds.getResultItems()), labels(copy.getResultItems()));
        copy.removeResultItem((DataItem) copy.getResultItems().get(1));
        assertEquals(3, ds.getResultItems().size());
        assertEquals(2, copy.getResultItems().size());

        SimpleConditionalExpression_Comparison condition = (SimpleConditionalExpression_Comparison) s.east.getExpression();
        SimpleConditionalExpression_Comparison clone = (SimpleConditionalExpression_Comparison) condition.clone();
        assertSame(s.region, clone.getLeftExpression());
        assertNotSame(condition.getRightExpression(), clone.getRightExpression());
        clone.setComparisonOperator(ComparisonOperator.COMPARE_NEQ);
        ((ConstantExpression) clone.getRightExpression()).setValue("West");
        assertEquals("Region = 'East'", StringExpressionUtil.getInstance().getReadableText(condition));
        assertEquals("Region <> 'West'", StringExpressionUtil.getInstance().getReadableText(clone));
    }

    @Test
    public void lookThroughQueriesSeeTheirParent() throws Exception {
        SalesMap s = new SalesMap();
        DataSelection ds = s.query();
        LookThroughDataSelection lt = DataSelectionFactory.newLookThroughDataSelection(ds);
        FilterItem big = lt.newFilterItem();
        big.setLabel("Big");
        big.setExpression(new SimpleConditionalExpression_Comparison(s.amount, ComparisonOperator.COMPARE_GT, new ConstantExpression("100", 2)));
        lt.addBusinessItem(big);
        lt.setFilters(Arrays.asList(big));
        assertEquals(2, lt.getEffectiveFilters().size());
        assertTrue(lt.getQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES));
        lt.setQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES, false);
        assertFalse(lt.getQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES));
        assertTrue(ds.getQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES));
        assertEquals(labels(ds.getResultItems()), labels(lt.getEffectiveResultItems()));
        assertTrue(lt.getReasonsNotValid().isEmpty(), lt.getReasonsNotValid().toString());
        assertTrue(lt.getCascadeRuleSet().getRules().isEmpty());
        assertTrue(lt.getEntity() != null);

        // both queries written together, read back in order (as HiddenValueSupport does)
        Element root = newRoot("BusinessQuery");
        ds.write(root);
        lt.write(root);
        Map reuse = new HashMap();
        reuse.put(s.map.getReferenceInfo(), s.map);
        DataSelection parent = DataSelectionFactory.readDataSelection((Element) root.getFirstChild(), reuse, s.service, null);
        reuse.put(parent.getReferenceInfo(), parent);
        DataSelection child = DataSelectionFactory.readDataSelection((Element) root.getLastChild(), reuse, s.service, null);
        assertTrue(child instanceof LookThroughDataSelection);
        assertSame(parent, child.getParentBusinessModel());
        assertEquals(2, child.getEffectiveFilters().size());
        assertFalse(child.getQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES));
        assertEquals("Big", ((FilterItem) child.getFilters().get(0)).getLabel());
    }

    @Test
    public void olapModelInMemory() throws Exception {
        IntelligentQueryMetadataServiceInterface service = IntelligentQueryMetadataServiceFactory.newService();
        InformationMap map = service.newInformationMap(null, Locale.US);
        DataSourceCube cube = map.newDataSourceCube("SALESCUBE");
        OMADimension geography = new OMADimension("SALESCUBE", "Geography", 2);
        OMAHierarchy hierarchy = new OMAHierarchy("Geography");
        geography.addHierarchy(hierarchy);
        hierarchy.addLevel("Country");
        hierarchy.addLevel("City");
        OMAMeasure sales = new OMAMeasure("SALESCUBE", "Sales", "DOLLAR12.");
        ((DataSourceCubeImpl) cube).addDimension(geography);
        ((DataSourceCubeImpl) cube).addMeasure(sales);
        map.addDataSource(cube);
        assertEquals(StructureOfData.OLAP, map.getStructure());

        DataItem where = map.newDataItem();
        where.setExpression(hierarchy);
        DataItem amount = map.newDataItem();
        amount.setExpression(sales);
        assertEquals(StructureOfDataItem.STRUCTURE_HIERARCHY, where.getStructure());
        assertEquals(StructureOfDataItem.STRUCTURE_MEASURE, amount.getStructure());
        List levels = hierarchy.getLevels();
        assertTrue(levels.get(0) instanceof AllLevel);
        assertEquals("[Geography].[City]", ((Level) levels.get(2)).getLevelUniqueName());
        assertEquals("[Geography].[All Geography]", geography.getUniqueNameWithHierarchyAllMember());
        assertEquals("[Measures].[Sales]", sales.getUniqueName());
        assertSame(hierarchy, ((com.ralnoro.iquery.metadata.business.impl.AbstractModel) map).findObjectByID(hierarchy.getID()));
    }
}
