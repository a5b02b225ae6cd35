/*
 * Renders the current result set as a JFreeChart bar chart inside an SWT composite. On refresh it
 * gets its measurements either from a static cache keyed by data source and container, or by
 * inspecting the visible attributes to pick one grouping column and one numeric value column. It
 * then builds a category dataset from those measurements and a styled bar chart for the canvas.
 * The cache is written whenever measurements are set or freshly derived, and the chart theme is a
 * global ChartFactory setting chosen from the workbench theme.
 */
package com.renritor.ee.chart.ui.resultset;

import com.renritor.ee.chart.model.ChartMeasurement;
import com.renritor.ee.chart.model.ChartValue;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartTheme;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleInsets;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndex;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.AbstractPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetCopySettings;
import org.jkiss.utils.CommonUtils;

/**
 * Results chart presentation.
 */
public class ResultsChartPresentation extends AbstractPresentation {

    private static final Log log = Log.getLog(ResultsChartPresentation.class);

    /**
     * Both themes are shared static instances, so applyThemeSettings can detect a theme change by
     * comparing references.
     */
    private static ChartTheme CLASSIC_THEME = StandardChartTheme.createJFreeTheme();
    private static ChartTheme DARK_THEME = StandardChartTheme.createDarknessTheme();

    /**
     * Created in createPresentation; applyThemeSettings and refreshData dereference it, so
     * createPresentation must run before either.
     */
    protected ResultsChartComposite canvas;

    /**
     * Replaced with a new chart object on every refreshData call.
     */
    protected JFreeChart chart;

    /**
     * Chart measurements.
     */
    private List<ChartMeasurement> measurements = new ArrayList<>();

    /**
     * Builds a new ChartMeasurement from each stored one, so callers that edit the returned list
     * or its items do not alter this presentation's list.
     */
    public List<ChartMeasurement> getMeasurements() {
        List<ChartMeasurement> result = new ArrayList<>(measurements.size());
        for (ChartMeasurement m : measurements) {
            result.add(new ChartMeasurement(m));
        }
        return result;
    }

    /**
     * The caller's objects are stored as given, while the cache receives new instances through
     * getMeasurements. An empty list clears the measurements, but the cached entry is kept because
     * empty lists are not saved.
     */
    public void setMeasurements(List<ChartMeasurement> measurements) {
        this.measurements.clear();
        this.measurements.addAll(measurements);
        saveMeasurementsInfo();
    }

    @Override
    public void createPresentation(@NotNull IResultSetController controller, @NotNull Composite parent) {
        super.createPresentation(controller, parent);

        // The canvas must exist before applyThemeSettings runs, because that method calls
        // canvas.getChart().
        canvas = new ResultsChartComposite(this, parent, SWT.NONE);
        canvas.setLayoutData(new GridData(GridData.FILL_BOTH));

        canvas.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));

        canvas.addDisposeListener(e -> {

        });

        registerContextMenu();

        trackPresentationControl();

        UIUtils.enableHostEditorKeyBindingsSupport(controller.getSite(), canvas);

        applyThemeSettings();
    }

    /**
     * Treats any active theme whose id contains "dark" as dark. Setting the theme on ChartFactory
     * affects charts created afterwards, so an existing chart is rebuilt with keepState true to
     * keep the current measurements.
     */
    protected void applyThemeSettings() {
        boolean isDarkTheme = false;

        // Without a running workbench there is no theme engine, so the classic theme is used.
        IThemeEngine themeEngine = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getService(IThemeEngine.class) : null;
        if (themeEngine != null) {
            ITheme activeTheme = themeEngine.getActiveTheme();
            if (activeTheme != null) {
                isDarkTheme = activeTheme.getId().contains("dark");
            }
        }
        ChartTheme newChartTheme = isDarkTheme ? DARK_THEME : CLASSIC_THEME;
        // Rebuilds only on an actual theme switch, so repeated calls with an unchanged theme do no
        // work.
        if (ChartFactory.getChartTheme() != newChartTheme) {
            ChartFactory.setChartTheme(newChartTheme);
            if (canvas.getChart() != null) {
                refreshData(false, false, true);
            }
        }
    }

    @Override
    public Composite getControl() {
        return canvas;
    }

    @Override
    public void formatData(boolean refreshData) {

    }

    @Override
    public void clearMetaData() {

    }

    @Override
    public void updateValueView() {

    }

    @Override
    public void changeMode(boolean recordMode) {
    }

    @Override
    public void scrollToRow(@NotNull RowPosition position) {
        super.scrollToRow(position);
    }

    @Nullable
    @Override
    public DBDAttributeBinding getCurrentAttribute() {
        return controller.getModel().getDocumentAttribute();
    }

    @Nullable
    @Override
    public String copySelectionToString(ResultSetCopySettings copySettings) {
        return null;
    }

    @Override
    public ISelection getSelection() {
        return new StructuredSelection();
    }

    @Override
    public void setSelection(ISelection selection) {

    }

    /**
     * Only keepState is read here. With keepState false, or with no measurements at all,
     * measurements are reloaded from the cache or derived from the attributes. For example,
     * keepState false, no cache entry and no usable columns leaves the list empty: the chart is
     * titled "Can not generate chart from data" and the configuration dialog opens.
     */
    public void refreshData(boolean refreshMetadata, boolean append, boolean keepState) {
        if (measurements.isEmpty() || !keepState) {
            // (Re)load measurements
            loadMeasurements();
        }
        // Suppresses repaints while the chart is replaced; the finally block turns redraw back on
        // even if chart construction throws.
        canvas.setRedraw(false);
        try {
            CategoryDataset dataset = createCategoryDataSet();
            // Only the first measurement supplies the axis titles, even when several measurements
            // feed the dataset.
            ChartMeasurement ms = measurements.isEmpty() ? null : measurements.get(0);
            this.chart = ChartFactory.createBarChart(
                    ms == null ? "Can not generate chart from data" : "",
                    ms == null ? "N/A" : ms.getTitleX(),
                    ms == null ? "N/A" : ms.getTitleY(),
                    dataset);
            CategoryPlot plot = chart.getCategoryPlot();

            chart.removeLegend();

            plot.setShadowGenerator(null);
            ValueAxis rangeAxis = plot.getRangeAxis();
            rangeAxis.setUpperMargin(0.1);
            rangeAxis.setLabelInsets(new RectangleInsets(3, 3, 3, 10));

            CategoryAxis xAxis = plot.getDomainAxis();
            xAxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
            xAxis.setLowerMargin(0.01);
            xAxis.setUpperMargin(0.01);
            Font currentFont = xAxis.getTickLabelFont();
            // Derives a font two points smaller than the default tick font, e.g. 10 becomes 8. It
            // is reused for domain ticks, range ticks and item labels.
            Font newFont = new Font(currentFont.getName(), currentFont.getStyle(), currentFont.getSize() - 2);
            xAxis.setTickLabelFont(newFont);

            plot.getRangeAxis().setTickLabelFont(newFont);

            BarRenderer renderer = (BarRenderer) plot.getRenderer();
            renderer.setDrawBarOutline(false);
            renderer.setBarPainter(new StandardBarPainter());

            renderer.setSeriesItemLabelGenerator(0, new StandardCategoryItemLabelGenerator());
            renderer.setSeriesItemLabelsVisible(1, true);
            renderer.setSeriesItemLabelFont(0, newFont);
            renderer.setBaseItemLabelsVisible(true);
            renderer.setBaseSeriesVisible(true);

            canvas.setChart(chart);
            canvas.setDomainZoomable(false);
            canvas.setRangeZoomable(false);
        } finally {
            canvas.setRedraw(true);
        }
        // The dialog opens only when state was not kept and no measurement could be loaded or
        // derived.
        if (keepState || !measurements.isEmpty()) {
            return;
        }
        // Show config dialog immediately
        canvas.showChartConfigDialog();
    }

    ////////////////////////////////////////////////////////////////
    // Measurements

    private void loadMeasurements() {
        // Cleared first so that a failed cache lookup followed by a null derived measurement
        // leaves an empty list.
        measurements.clear();
        if (loadMeasurementsInfo()) {
            return;
        }

        // A VoidProgressMonitor gives no progress reporting or cancellation for the metadata
        // lookups inside collectChartInfo.
        ChartMeasurement measurement = collectChartInfo(new VoidProgressMonitor());
        if (measurement != null) {
            measurements.add(measurement);
        }
        // When no measurement was derived the list is empty, and saveMeasurementsInfo stores
        // nothing.
        saveMeasurementsInfo();
    }

    private ChartMeasurement collectChartInfo(DBRProgressMonitor monitor) {
        List<DBDAttributeBinding> attributeBindings = getController().getModel().getVisibleAttributes();
        List<DBDAttributeBinding> numericAttributes = new ArrayList<>();
        List<DBDAttributeBinding> stringAttributes = new ArrayList<>();

        // Auto-generated attribute used as fallback for value attributes.
        DBDAttributeBinding autoGeneratedAttribute = null;
        for (DBDAttributeBinding attr : attributeBindings) {
            DBSEntityAttribute entityAttribute = attr.getEntityAttribute();
            if (entityAttribute != null && entityAttribute.isAutoGenerated()) {
                autoGeneratedAttribute = attr;
                continue;
            }
            switch (attr.getDataKind()) {
                case NUMERIC:
                    // Make decision whether this is a group or value column.
                    try {
                        // A numeric attribute that other entities refer to is treated as a key and
                        // used for grouping; without an entity attribute it counts as a value.
                        if (entityAttribute == null || CommonUtils.isEmpty(DBUtils.getAttributeReferrers(monitor, entityAttribute))) {
                            numericAttributes.add(attr);
                        } else {
                            // Looks like a reference on another entities. Treat it as grouping.
                            stringAttributes.add(attr);
                        }
                    } catch (DBException e) {
                        log.debug("Error checking attribute references", e);
                        // If the reference lookup fails, the attribute is treated as a plain
                        // value.
                        numericAttributes.add(attr);
                    }
                    break;
                case STRING:
                case DATETIME:
                case OBJECT:
                case ROWID:
                    stringAttributes.add(attr);
                    break;
            }
        }
        // Example: numeric columns id, price and qty with no text column make id the grouping
        // column and leave price as the value.
        if (stringAttributes.isEmpty() && numericAttributes.size() > 1) {
            // Set first attribute as grouping
            stringAttributes.add(numericAttributes.remove(0));
        }
        if (numericAttributes.isEmpty() && autoGeneratedAttribute != null) {
            numericAttributes.add(autoGeneratedAttribute);
        }
        if (stringAttributes.isEmpty() || numericAttributes.isEmpty()) {
            return null;
        }
        DBDAttributeBinding uniqueGroupAttribute = null, nonUniqueGroupAttribute = null;
        // Key metadata is looked up only when there are several grouping candidates. An index is
        // checked first and a constraint second. Later matches overwrite earlier ones, so the last
        // unique attribute found wins.
        if (stringAttributes.size() > 1) {
            // Try to find entity attribute which is a unique key
            // Check for attr index
            for (DBDAttributeBinding attr : stringAttributes) {
                DBSEntityAttribute entityAttribute = attr.getEntityAttribute();
                if (entityAttribute == null) {
                    continue;
                }
                try {
                    final DBSTableIndex entityAttributeIndex = DBUtils.findAttributeIndex(monitor, entityAttribute);
                    if (entityAttributeIndex != null) {
                        if (entityAttributeIndex.isUnique()) {
                            uniqueGroupAttribute = attr;
                        } else {
                            nonUniqueGroupAttribute = attr;
                        }
                        continue;
                    }
                    // Check unique constraint
                    DBSEntityConstraint constraint = DBUtils.getConstraint(monitor, entityAttribute.getParentObject(), entityAttribute);
                    if (constraint != null) {
                        if (constraint.getConstraintType().isUnique()) {
                            uniqueGroupAttribute = attr;
                        } else {
                            nonUniqueGroupAttribute = attr;
                        }
                    }
                } catch (DBException e) {
                    log.debug(e);
                }
            }
        }

        // Priority: unique attribute, then non-unique attribute, then the first grouping
        // candidate.
        DBDAttributeBinding groupBy =
            (uniqueGroupAttribute != null ? uniqueGroupAttribute :
                (nonUniqueGroupAttribute != null ? nonUniqueGroupAttribute : stringAttributes.get(0)));
        // Only the first numeric attribute is charted; any others are ignored.
        DBDAttributeBinding valueAttribute = numericAttributes.get(0);

        ChartMeasurement chartMeasurement = new ChartMeasurement();
        chartMeasurement.setTitle(getController().getDataContainer().getName());
        chartMeasurement.setTitleX(groupBy.getName());
        chartMeasurement.setTitleY(valueAttribute.getName());

        chartMeasurement.setGroupAttributes(Collections.singletonList(groupBy));
        chartMeasurement.setValueAttribute(valueAttribute);
        // Fills the measurement's values from the controller's current model.
        chartMeasurement.loadDataFromModel(monitor, getController());

        return chartMeasurement;
    }

    /**
     * Only the title is set; group and value attributes are left for the caller to fill.
     */
    public ChartMeasurement createEmptyMeasurement() {
        ChartMeasurement measurement = new ChartMeasurement();
        measurement.setTitle(getController().getDataContainer().getName());
        return measurement;
    }

    /**
     * For each measurement, values are grouped by title in first-seen order, and each title
     * becomes one category of the series named by the Y title.
     */
    private CategoryDataset createCategoryDataSet() {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        for (ChartMeasurement measurement : measurements) {
            Map<Comparable, List<Number>> values = new LinkedHashMap<>();

            for (ChartValue value : measurement.getValues()) {
                values.computeIfAbsent(value.getTitle(), s -> new ArrayList<>()).add(value.getValue());
                // Stops once the map reaches maxSampleCount distinct titles. Example: with a limit
                // of 2 and values A=1, A=2, B=3, A=4, the loop breaks after B, giving A:[1,2] and
                // B:[3], so A=4 is never read.
                if (measurement.getMaxSampleCount() > 0 && values.size() >= measurement.getMaxSampleCount()) {
                    break;
                }
            }

            for (Map.Entry<Comparable, List<Number>> category : values.entrySet()) {
                List<Number> numbers = category.getValue();
                // A category with several numbers is reduced by the sample function, while a
                // single number is used as is. Measurements with the same Y title share one
                // series, so a repeated category replaces the earlier value.
                dataset.addValue(
                    numbers.size() > 1 ? measurement.getSampleFunction().execute(numbers) : numbers.get(0),
                    measurement.getTitleY(),
                    category.getKey());
            }
        }

        return dataset;
    }

    ////////////////////////////////////////////////////////////////
    // Cache

    private final static Map<String, List<ChartMeasurement>> measurementCache = new HashMap<>();

    /**
     * Example: data source container id "conn1" and container name "orders" give the key
     * "conn1(orders)".
     */
    private String getUniqueContainerName() {
        DBSDataContainer dataContainer = getController().getDataContainer();
        return dataContainer.getDataSource().getContainer().getId() + "(" + dataContainer.getName() + ")";
    }

    /**
     * Returns false only when no entry exists. Each cached measurement is copied and reloads its
     * data from the current model, so cached settings are applied to fresh rows.
     */
    private boolean loadMeasurementsInfo() {
        String containerName = getUniqueContainerName();
        List<ChartMeasurement> cachedMeasurements = measurementCache.get(containerName);
        if (cachedMeasurements == null) {
            return false;
        }
        measurements.clear();
        for (ChartMeasurement cm : cachedMeasurements) {
            ChartMeasurement measurement = new ChartMeasurement(cm);
            measurement.loadDataFromModel(new VoidProgressMonitor(), getController());
            measurements.add(measurement);
        }
        return true;
    }

    /**
     * Stores copies, so later edits to this presentation's list do not change the cache. Empty
     * lists are skipped, which leaves any earlier entry in place.
     */
    private void saveMeasurementsInfo() {
        String containerName = getUniqueContainerName();
        List<ChartMeasurement> measurements = getMeasurements();
        if (!measurements.isEmpty()) {
            measurementCache.put(containerName, measurements);
        }
    }

}
