/* Stand-in for the host platform's auth model selector: a combo of the auth models a driver supports and, below it,
   the configurator registered for the chosen model, working on a connection's configuration. */
package org.jkiss.dbeaver.ui.dialogs.connection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPAuthModelDescriptor;
import org.jkiss.dbeaver.model.impl.auth.AuthModelDatabaseNative;
import org.jkiss.dbeaver.registry.configurator.DBPConnectionEditIntention;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.AbstractObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * Shows a read-only combo of the auth models that the platform registry lists for the data
 * source's driver, narrowed by an optional filter. Below the combo sits a panel built by the
 * configurator factory registered, in a static map, under the selected model's id. loadSettings
 * fills the list and selects the given model, or the default model when none is given. A combo
 * pick goes through changeModel, where the change filter can refuse it and restore the previous
 * selection. showModel disposes the old panel's children, builds and loads the new configurator,
 * then lays out the shell again; saveSettings writes the model id and passes the rest to the
 * configurator.
 */
public class AuthModelSelector extends Composite {

    private static final Map<String, Supplier<? extends IObjectPropertyConfigurator<?, DBPDataSourceContainer>>> CONFIGURATORS = new ConcurrentHashMap<>();

    static {
        registerConfigurator(AuthModelDatabaseNative.ID, DatabaseNativeAuthModelConfigurator::new);
    }

    private final Runnable panelExtender;
    private final Runnable changeListener;
    private final DBPConnectionEditIntention editIntention;
    private final Combo modelCombo;
    private final Composite modelConfigPanel;
    private final List<DBPAuthModelDescriptor> models = new ArrayList<>();
    private Predicate<DBPAuthModelDescriptor> modelFilter;
    private Predicate<DBPAuthModelDescriptor> modelChangeFilter;
    private DBPDataSourceContainer dataSource;
    private DBPAuthModelDescriptor selectedModel;
    private IObjectPropertyConfigurator<Object, DBPDataSourceContainer> configurator;

    /** The host's registration of an auth model's settings panel (its plugin.xml does this). */
    public static void registerConfigurator(String modelId, Supplier<? extends IObjectPropertyConfigurator<?, DBPDataSourceContainer>> factory) {
        CONFIGURATORS.put(modelId, factory);
    }

    public AuthModelSelector(Composite parent, Runnable panelExtender, Runnable changeListener, boolean isSharedCredentials, DBPConnectionEditIntention editIntention) {
        super(parent, SWT.NONE);
        this.panelExtender = panelExtender;
        this.changeListener = changeListener;
        this.editIntention = editIntention;
        setLayout(new org.eclipse.swt.layout.GridLayout(2, false));
        UIUtils.createControlLabel(this, "Authentication");
        modelCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        modelCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        modelCombo.addListener(SWT.Selection, e -> changeModel(models.get(modelCombo.getSelectionIndex())));
        modelConfigPanel = UIUtils.createComposite(this, 2);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        modelConfigPanel.setLayoutData(gd);
    }

    public void setModelFiler(Predicate<DBPAuthModelDescriptor> modelFilter) {
        this.modelFilter = modelFilter;
    }

    /** The filter returns false to refuse a change to the given model. */
    public void setModelChangeFilter(Predicate<DBPAuthModelDescriptor> modelChangeFilter) {
        this.modelChangeFilter = modelChangeFilter;
    }

    public DBPAuthModelDescriptor getSelectedAuthModel() {
        return selectedModel;
    }

    /** Shows the models the connection's driver supports, selects the given one (or the default) and loads its settings. */
    public void loadSettings(DBPDataSourceContainer dataSource, DBPAuthModelDescriptor model, String defaultModelId) {
        this.dataSource = dataSource;
        models.clear();
        for (DBPAuthModelDescriptor m : DBWorkbench.getPlatform().getDataSourceProviderRegistry().getApplicableAuthModels(dataSource.getDriver())) {
            if (modelFilter == null || modelFilter.test(m)) {
                models.add(m);
            }
        }
        if (model == null) {
            model = DBWorkbench.getPlatform().getDataSourceProviderRegistry().getAuthModel(defaultModelId);
        }
        modelCombo.removeAll();
        for (DBPAuthModelDescriptor m : models) {
            modelCombo.add(m.getName());
        }
        modelCombo.select(models.indexOf(model));
        showModel(model);
    }

    public void saveSettings(DBPDataSourceContainer dataSource) {
        if (selectedModel != null) {
            dataSource.getConnectionConfiguration().setAuthModelId(selectedModel.getId());
        }
        if (configurator != null) {
            configurator.saveSettings(dataSource);
        }
    }

    public void clearSettings() {
        modelCombo.removeAll();
        disposeConfigurator();
        selectedModel = null;
        dataSource = null;
    }

    public boolean isComplete() {
        return configurator == null || configurator.isComplete();
    }

    private void changeModel(DBPAuthModelDescriptor model) {
        if (model == selectedModel) {
            return;
        }
        if (modelChangeFilter != null && !modelChangeFilter.test(model)) {
            modelCombo.select(models.indexOf(selectedModel));
            return;
        }
        showModel(model);
        changeListener.run();
    }

    @SuppressWarnings("unchecked")
    private void showModel(DBPAuthModelDescriptor model) {
        disposeConfigurator();
        selectedModel = model;
        Supplier<? extends IObjectPropertyConfigurator<?, DBPDataSourceContainer>> factory = model == null ? null : CONFIGURATORS.get(model.getId());
        if (factory != null) {
            configurator = (IObjectPropertyConfigurator<Object, DBPDataSourceContainer>) factory.get();
            if (configurator instanceof AbstractObjectPropertyConfigurator) {
                ((AbstractObjectPropertyConfigurator<?, ?>) configurator).setEditIntention(editIntention);
            }
            configurator.createControl(modelConfigPanel, model.getInstance(), changeListener);
            if (dataSource != null) {
                configurator.loadSettings(dataSource);
            }
        }
        if (panelExtender != null) {
            panelExtender.run();
        }
        getShell().layout(true, true);
    }

    private void disposeConfigurator() {
        for (Control control : modelConfigPanel.getChildren()) {
            control.dispose();
        }
        configurator = null;
    }
}
