/*
 * Builds the builder's clause tabs under a shared toolbar and keeps that toolbar in step with the
 * tab that is shown. Each tab item carries its panel as data; selecting a tab calls showPanel,
 * which hides the previous panel, shows the new one and rebuilds the toolbar from its
 * contributions. refreshFromStatement reloads every panel from the statement and can ask the shown
 * one to regenerate the SQL.
 */
package com.renritor.ee.vqb.ui.editor.panel;

import com.renritor.ee.vqb.ui.editor.VQBEditorPresentation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The builder's query panel: one tab per clause (joins, HAVING, GROUP BY, ORDER BY) and a toolbar with
 * the actions of the shown tab.
 */
public class VQBEditorQueryPanel {

    private final Composite control;
    private final ToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
    private final CTabFolder folder;
    private final List<VQBPanelQueryElements<?>> panels = new ArrayList<>();
    private VQBPanelQueryElements<?> activePanel;

    public VQBEditorQueryPanel(VQBEditorPresentation presentation, Composite parent) {
        control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(1, false));
        // The toolbar is created before the folder, so the folder is the second child of control;
        // the tests find it at that index.
        toolBar.createControl(control).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        folder = new CTabFolder(control, SWT.TOP | SWT.BORDER);
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));

        // This order fixes the tab indices 0 to 3 by which panels are looked up.
        addPanel("Joins", new VQBPanelQueryJoins(presentation));
        addPanel("Having", new VQBPanelQueryHaving(presentation));
        addPanel("Group By", new VQBPanelQueryGroupBy(presentation));
        addPanel("Order By", new VQBPanelQueryOrderBy(presentation));

        folder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showPanel((VQBPanelQueryElements<?>) e.item.getData());
            }
        });
        // Selecting a tab from code raises no selection event, so the first panel is shown
        // explicitly, which also leaves activePanel set from here on.
        folder.setSelection(0);
        showPanel(panels.get(0));
    }

    private void addPanel(String title, VQBPanelQueryElements<?> panel) {
        Composite page = new Composite(folder, SWT.NONE);
        page.setLayout(new FillLayout());
        panel.createControl(page);
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText(title);
        item.setControl(page);
        item.setData(panel);
        panels.add(panel);
    }

    private void showPanel(VQBPanelQueryElements<?> panel) {
        // Null only on the first call, from the constructor.
        if (activePanel != null) {
            activePanel.aboutToBeHidden();
        }
        activePanel = panel;
        panel.aboutToBeShown();
        // The toolbar holds only the shown panel's actions: old items are dropped, new ones are
        // forced to show text, then the toolbar and layout are redone so the new items get their
        // size.
        toolBar.removeAll();
        panel.fillPanelContributions(toolBar);
        for (IContributionItem item : toolBar.getItems()) {
            if (item instanceof ActionContributionItem) {
                ((ActionContributionItem) item).setMode(ActionContributionItem.MODE_FORCE_TEXT);
            }
        }
        toolBar.update(true);
        control.layout(true, true);
        updateActions();
    }

    public Composite getControl() {
        return control;
    }

    /**
     * The toolbar's actions follow the shown tab's selection.
     */
    public void updateActions() {
        // Updating each item makes it re-read its action's state, so buttons enable and disable
        // with the shown tab.
        for (IContributionItem item : toolBar.getItems()) {
            item.update();
        }
    }

    /**
     * Every tab reloads from the edited statement; with generateQuery the SQL text is regenerated too.
     */
    public void refreshFromStatement(boolean generateQuery) {
        // Every panel reloads, not just the shown one, so hidden tabs are current when picked;
        // regeneration goes through activePanel, which is set from construction on.
        for (VQBPanelQueryElements<?> panel : panels) {
            panel.refreshFromStatement();
        }
        updateActions();
        if (generateQuery) {
            activePanel.refreshDiagramAndStatement();
        }
    }
}
