/* Stand-in for the host platform's data source registry: a project's connections in memory and its auth profiles
   in a properties file of the project folder (credentials go to the secret storage when the project uses it). */
package org.jkiss.dbeaver.registry;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthProfile;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class DataSourceRegistry implements DBPDataSourceRegistry {

    private static final Log log = Log.getLog(DataSourceRegistry.class);
    public static final String AUTH_PROFILES_FILE = "auth-profiles.properties";

    private final DBPProject project;
    private final Path configFile;
    private final List<DBPDataSourceContainer> dataSources = new ArrayList<>();
    private final Map<String, DBAAuthProfile> authProfiles = new LinkedHashMap<>();

    public DataSourceRegistry(DBPProject project, Path configFolder) {
        this.project = project;
        this.configFile = configFolder == null ? null : configFolder.resolve(AUTH_PROFILES_FILE);
        if (configFile != null && Files.exists(configFile)) {
            loadAuthProfiles();
        }
    }

    @Override
    public DBPProject getProject() {
        return project;
    }

    @Override
    public List<DBPDataSourceContainer> getDataSources() {
        return dataSources;
    }

    @Override
    public void addDataSource(DBPDataSourceContainer dataSource) {
        dataSources.add(dataSource);
    }

    @Override
    public DBAAuthProfile getAuthProfile(String id) {
        return authProfiles.get(id);
    }

    @Override
    public List<DBAAuthProfile> getAllAuthProfiles() {
        return new ArrayList<>(authProfiles.values());
    }

    @Override
    public List<DBAAuthProfile> getApplicableAuthProfiles(DBPDriver driver) {
        var models = DBWorkbench.getPlatform().getDataSourceProviderRegistry().getApplicableAuthModels(driver);
        return authProfiles.values().stream()
            .filter(p -> p.getAuthModel() == null || models.contains(p.getAuthModel()))
            .collect(Collectors.toList());
    }

    @Override
    public void updateAuthProfile(DBAAuthProfile profile) {
        authProfiles.put(profile.getProfileId(), profile);
    }

    @Override
    public void removeAuthProfile(DBAAuthProfile profile) {
        authProfiles.remove(profile.getProfileId());
    }

    /**
     * Only auth profiles reach disk here, and the constructor reads back only them, whereas the
     * host's registry also saves and loads the project's connections; in this stub dataSources is
     * never written.
     */
    @Override
    public void flushConfig() {
        if (configFile == null) {
            return;
        }
        Properties props = new Properties();
        for (DBAAuthProfile profile : authProfiles.values()) {
            String prefix = "profile." + profile.getProfileId() + ".";
            props.setProperty(prefix + "name", profile.getProfileName());
            if (profile.getAuthModelId() != null) {
                props.setProperty(prefix + "model", profile.getAuthModelId());
            }
            props.setProperty(prefix + "save-password", String.valueOf(profile.isSavePassword()));
            if (!project.isUseSecretStorage()) {
                if (profile.getUserName() != null) {
                    props.setProperty(prefix + "user", profile.getUserName());
                }
                if (profile.isSavePassword() && profile.getUserPassword() != null) {
                    props.setProperty(prefix + "password", profile.getUserPassword());
                }
            }
            profile.getProperties().forEach((k, v) -> {
                if (v != null) {
                    props.setProperty(prefix + "prop." + k, v);
                }
            });
        }
        try {
            Files.createDirectories(configFile.getParent());
            try (Writer out = Files.newBufferedWriter(configFile)) {
                props.store(out, "Auth profiles of project " + project.getName());
            }
        } catch (IOException e) {
            log.warn("Error saving auth profiles to " + configFile, e);
        }
    }

    private void loadAuthProfiles() {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(configFile)) {
            props.load(in);
        } catch (IOException e) {
            log.warn("Error reading auth profiles from " + configFile, e);
            return;
        }
        for (String key : new java.util.TreeSet<>(props.stringPropertyNames())) {
            String[] parts = key.split("\\.", 4);
            DBAAuthProfile profile = authProfiles.computeIfAbsent(parts[1], id -> {
                DBAAuthProfile p = new DBAAuthProfile(project);
                p.setProfileId(id);
                return p;
            });
            String value = props.getProperty(key);
            switch (parts[2]) {
                case "name": profile.setProfileName(value); break;
                case "model": profile.setAuthModelId(value); break;
                case "save-password": profile.setSavePassword(Boolean.parseBoolean(value)); break;
                case "user": profile.setUserName(value); break;
                case "password": profile.setUserPassword(value); break;
                case "prop": profile.getProperties().put(parts[3], value); break;
                default: break;
            }
        }
    }

    @Override
    public DBPDataSourceContainer getDataSource(String id) {
        for (DBPDataSourceContainer dataSource : dataSources) {
            if (dataSource.getId().equals(id)) {
                return dataSource;
            }
        }
        return null;
    }
}
