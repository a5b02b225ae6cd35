/*
 * Project-scoped preference and property page that hosts the auth profile manager for the project
 * it is opened on. setElement resolves the workspace project, createPreferenceContent builds the
 * manager for all of that project's profiles, validity comes from the manager's completeness, and
 * OK saves all changes.
 */
package com.renritor.ui.auth.profile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class PrefPageProjectAuthProfiles extends AbstractPrefPage implements IWorkbenchPreferencePage, IWorkbenchPropertyPage
{
    public static final String PAGE_ID = "com.renritor.project.settings.authProfiles";

    private IProject project;
    private DBPProject projectMeta;
    private AuthProfileManagerDialogPage managerPage;

    public PrefPageProjectAuthProfiles()
    {
    }

    @Override
    public void init(IWorkbench workbench)
    {
    }

    @NotNull
    @Override
    protected Control createPreferenceContent(@NotNull Composite parent)
    {
        // No driver and no preselected profile are given, so every profile of the project is
        // listed. Each change triggers updateControlsState.
        this.managerPage = new AuthProfileManagerDialogPage(this.projectMeta, null, null, this::updateControlsState);
        this.managerPage.createControl(parent);
        // Refreshes the Apply button once the controls exist.
        performDefaults();
        return this.managerPage.getControl();
    }

    @Override
    protected void performDefaults()
    {
        super.performDefaults();

        updateControlsState();
    }

    private void updateControlsState()
    {
        updateApplyButton();
    }

    @Override
    public boolean isValid()
    {
        return managerPage.isComplete();
    }

    @Override
    public boolean performOk()
    {
        // Writes the profiles to the registry before the base class completes the OK handling.
        managerPage.saveProfileChanges();

        return super.performOk();
    }

    @Override
    public IAdaptable getElement()
    {
        return project;
    }

    @Override
    public void setElement(IAdaptable element)
    {
        project = GeneralUtils.adapt(element, IProject.class);
        // Requires setElement to run before createPreferenceContent, because the manager is built
        // from projectMeta.
        projectMeta = DBPPlatformDesktop.getInstance().getWorkspace().getProject(project);
    }
}
