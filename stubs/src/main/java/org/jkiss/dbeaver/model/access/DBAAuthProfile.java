/* Stand-in for the host platform's org.jkiss.dbeaver.model.access.DBAAuthProfile: named, shared auth settings of a project. */
package org.jkiss.dbeaver.model.access;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPAuthModelDescriptor;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class DBAAuthProfile {

    private final DBPProject project;
    private String profileId;
    private String profileName;
    private String authModelId;
    private Map<String, String> properties = new LinkedHashMap<>();
    private String userName;
    private String userPassword;
    private boolean savePassword;

    public DBAAuthProfile(DBPProject project) {
        this.project = project;
    }

    public DBAAuthProfile(DBAAuthProfile source) {
        this.project = source.project;
        this.profileId = source.profileId;
        this.profileName = source.profileName;
        this.authModelId = source.authModelId;
        this.properties = new LinkedHashMap<>(source.properties);
        this.userName = source.userName;
        this.userPassword = source.userPassword;
        this.savePassword = source.savePassword;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getAuthModelId() {
        return authModelId;
    }

    public void setAuthModelId(String authModelId) {
        this.authModelId = authModelId;
    }

    public DBPAuthModelDescriptor getAuthModel() {
        return authModelId == null ? null : DBWorkbench.getPlatform().getDataSourceProviderRegistry().getAuthModel(authModelId);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties == null ? new LinkedHashMap<>() : new LinkedHashMap<>(properties);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }

    public void resolveSecrets(DBSSecretController secretController) throws DBException {
        userName = secretController.getPrivateSecretValue(secretKey("user"));
        userPassword = secretController.getPrivateSecretValue(secretKey("password"));
    }

    public void persistSecrets(DBSSecretController secretController) throws DBException {
        secretController.setPrivateSecretValue(secretKey("user"), userName);
        secretController.setPrivateSecretValue(secretKey("password"), savePassword ? userPassword : null);
    }

    private String secretKey(String name) {
        return "auth-profiles/" + profileId + "/" + name;
    }
}
