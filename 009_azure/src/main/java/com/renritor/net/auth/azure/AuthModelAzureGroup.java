package com.renritor.net.auth.azure;

/**
 * Azure sign-in as a member of an Azure AD group; the group is the "azureGroup" auth property and
 * "legacyToken" asks for a token of the older format.
 */
public class AuthModelAzureGroup extends AuthModelAzureAbstract {
}
