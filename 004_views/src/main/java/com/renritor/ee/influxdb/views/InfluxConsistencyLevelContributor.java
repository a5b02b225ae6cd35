/*
 * Fills a data-source menu with one radio action per InfluxDB consistency level for the active
 * editor's execution context. fillContributionItems looks up the active editor, and only when it
 * provides an InfluxExecutionContext reads that context's current level to mark the matching
 * action as checked. Running an action sets its level on that same context, so the next time the
 * menu is filled the check follows the new level.
 */
package com.renritor.ee.influxdb.views;

import com.renritor.ee.influxdb.exec.InfluxExecutionContext;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.influxdb.InfluxDB;
import org.jkiss.dbeaver.model.DBPContextProvider;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.ui.ActionUtils;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.actions.datasource.DataSourceMenuContributor;

public class InfluxConsistencyLevelContributor extends DataSourceMenuContributor {

    @Override
    protected void fillContributionItems(List<IContributionItem> menuItems) {
        IWorkbenchWindow window = UIUtils.getActiveWorkbenchWindow();
        // Without an active window no items are added and no error is raised.
        if (window == null) {
            return;
        }
        IEditorPart activePart = window.getActivePage().getActiveEditor();
        // Editors that are not context providers, or whose context is not an Influx one, leave the
        // list unchanged.
        if (activePart instanceof DBPContextProvider) {
            DBCExecutionContext executionContext = ((DBPContextProvider)activePart).getExecutionContext();
            if (executionContext instanceof InfluxExecutionContext) {
                InfluxDB.ConsistencyLevel currentCL =
                    ((InfluxExecutionContext) executionContext).getCurrentConsistencyLevel();
                for (InfluxDB.ConsistencyLevel cl : InfluxDB.ConsistencyLevel.values()) {
                    // cl.equals(currentCL) is false for a null current level, so in that case no
                    // item is checked.
                    menuItems.add(ActionUtils.makeActionContribution(new ConsistencyLevelAction((InfluxExecutionContext) executionContext, cl, cl.equals(currentCL)), true));
                }
            }
        }
    }

    private static class ConsistencyLevelAction extends Action {
        private final InfluxExecutionContext executionContext;
        private final InfluxDB.ConsistencyLevel level;
        /**
         * Fixed when the menu is filled; the action does not re-read the context, so its check
         * mark shows the level as it was at that moment.
         */
        private final boolean checked;

        public ConsistencyLevelAction(InfluxExecutionContext executionContext, InfluxDB.ConsistencyLevel level, boolean isCurrent) {
            this.executionContext = executionContext;
            this.level = level;
            this.checked = isCurrent;
        }

        @Override
        public int getStyle() {
            return AS_RADIO_BUTTON;
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public String getText() {
            return level.name();
        }

        @Override
        public void run() {
            // Changes the level on the context captured when the menu was filled, not on whichever
            // editor is active when the action runs.
            executionContext.setCurrentConsistencyLevel(level);
        }

    }
}
