/*
 * Extends the JFreeChart SWT chart panel so that a chart configuration dialog can be opened from a
 * new entry at the top of the popup menu or by a mouse double-click. Both paths go through
 * showChartConfigDialog, which opens the dialog for the owning presentation. The chart is redrawn
 * only when the dialog closes with OK. Every other menu selection is passed to the base class
 * handler.
 */
package com.renritor.ee.chart.ui.resultset;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jfree.chart.swt.ChartComposite;

public class ResultsChartComposite extends ChartComposite
{
    /**
     * Set as the data of the added menu item so widgetSelected can tell it apart from the base
     * class items.
     */
    public static final String CHART_CONFIG_COMMAND = "CHART_CONFIG";

    private ResultsChartPresentation presentation;

    public ResultsChartComposite(ResultsChartPresentation presentation, Composite parent, int style) {
        // Starts with no chart; 10000 is the largest draw width and height, and the false turns
        // off the base properties menu entry.
        super(
            parent,
            style,
            null, // chart
            DEFAULT_WIDTH,
            DEFAULT_HEIGHT,
            DEFAULT_MINIMUM_DRAW_WIDTH,
            DEFAULT_MINIMUM_DRAW_HEIGHT,
            10000,
            10000,
            true, // use buffer
            false,
            true,
            true,
            true,
            true);
        this.presentation = presentation;
    }

    /**
     * Replaces the base double-click behaviour with opening the config dialog.
     */
    public void mouseDoubleClick(MouseEvent e) {
        if (showChartConfigDialog()) {
            forceRedraw();
        }
    }

    @Override
    protected Menu createPopupMenu(boolean properties, boolean save, boolean print, boolean includeExtensions) {
        Menu menu = super.createPopupMenu(properties, save, print, includeExtensions);
        // Add chart config

        new MenuItem(menu, SWT.SEPARATOR, 0);
        // Both items are inserted at index 0, the separator first, so the menu reads "Charts ...",
        // then the separator, then the base items.
        MenuItem chartConfigItem = new MenuItem(menu, SWT.PUSH, 0);
        chartConfigItem.setText("Charts ...");
        chartConfigItem.setData(CHART_CONFIG_COMMAND);
        chartConfigItem.addSelectionListener(this);

        return menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Picks out the added item by its data; any other selection keeps the base class
        // behaviour.
        if (CHART_CONFIG_COMMAND.equals(((MenuItem) e.getSource()).getData())) {
            if (showChartConfigDialog()) {
                forceRedraw();
            }
        } else {
            super.widgetSelected(e);
        }
    }

    /**
     * Returns false when the dialog is cancelled, so callers skip the redraw.
     */
    boolean showChartConfigDialog() {
        ResultsChartConfigDialog configDialog = new ResultsChartConfigDialog(presentation);
        if (configDialog.open() == IDialogConstants.OK_ID) {
            return true;
        }

        return false;
    }
}
