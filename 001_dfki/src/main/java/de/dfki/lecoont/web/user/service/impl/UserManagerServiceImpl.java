package de.dfki.lecoont.web.user.service.impl;

import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.model.UserGroup;
import de.dfki.lecoont.web.service.UserSessionManager;

import java.util.ArrayList;

/**
 * Handles the back-end service requests.
 */
public class UserManagerServiceImpl {
    /**
     * Create a new user.
     * @param user the user name of the user.
     * @param passwd the password
     * @param email the email address
     * @return true if successful and false if otherwise.
     * @throws Exception is being thrown when error occurs.
     */

    public static boolean newUser(String user, String passwd, String email) throws Exception {
        // Names are unique: an existing login makes this return false before anything is written.
        if (ConceptDBManager.userExists(user)) {
            return false;
        }

        long userId = ConceptDBManager.createUser(user, passwd, email);

        // Existence is checked again after the insert. The user is indexed only once creation is
        // confirmed, and the result reports that check.
        boolean userExists = ConceptDBManager.userExists(user);
        if (userExists) {
            LiCartaUser lcuser = DataCenter.getLecoontUser(userId);
            // Indexed under "ALL", which is the acl value that getAutoCompletion filters on.
            UserSessionManager.getInstance().getUserIndex().add(lcuser, "ALL");
        }
        return userExists;

    }

    /**
     * Create a new user and add to group.
     * @param user the user name.
     * @param passwd the password.
     * @param email the email account
     * @param groupId the group id
     * @return true if the user was created and added to the group, false otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public static boolean newUserAsscToGroup(String user, String passwd, String email, String groupId) throws Exception {
        // Stays false if the user already exists, if creation cannot be confirmed, or if adding
        // the user to the group fails.
        boolean result = false;
        if (ConceptDBManager.userExists(user)) {
            return false;
        }

        long userId = ConceptDBManager.createUser(user, passwd, email);

        if (ConceptDBManager.userExists(user)) {
            LiCartaUser lcuser = DataCenter.getLecoontUser(userId);
            //1. update user index
            UserSessionManager.getInstance().getUserIndex().add(lcuser, "ALL");
            //2. update group           
            result = ConceptDBManager.addUser2Group(lcuser.getId(), Integer.parseInt(groupId));
            // The group cache is refreshed even when addUser2Group reports false.
            DataCenter.refreshUserGroup(Integer.parseInt(groupId));
        }
        return result;
    }

    /**
     * Update password for a given user.
     * @param user the user name.
     * @param oldPasswd the old password
     * @param newPasswd the new password
     * @throws Exception is being thrown when error occurs.
     */
    public static void updatePasswd(String user, String oldPasswd, String newPasswd) throws Exception {
        // The database is written first. If it throws, the cached user is left unchanged.
        ConceptDBManager.updateUserPasswd(user, oldPasswd, newPasswd);

//update user
        DataCenter.updateLecoontUser(user, "", newPasswd);
    }

    /**
     * Reset password to the given user.
     * @param user the user name.
     * @param email the email address.
     * @param newPasswd the new password.
     * @throws Exception is being thrown when error occurs.
     */
    public static void resetPasswd(String user, String email, String newPasswd) throws Exception {
        // A result of zero or less means no user matched this name and email. The cache is updated
        // only after a positive count.
        int result = ConceptDBManager.resetPasswd(user, email, newPasswd);
        if (result <= 0) {
            // Throwing here makes a mismatch surface to resetUserPasswd as an exception rather
            // than as false.
            throw new Exception("WRONG_USER_RESET_DATA");
        }
//update user
        DataCenter.updateLecoontUser(user, email, newPasswd);
    }

    /**
     * Get the auto completion.
     * @param query the query string.
     * @return the users matched the user name patterns.
     * @throws Exception is being thrown when error occurs.
     */
    public static LiCartaUser[] getAutoCompletion(String query) throws Exception {

        //access only to public assets
        StringBuffer sb = new StringBuffer();
        sb.append("+(acl:all)");
        // "+(acl:all)" is passed as an extra required clause, so only entries indexed with acl all
        // are returned, never group-only ones.
        LiCartaUser[] foundUsers = UserSessionManager.getInstance().getUserIndex().search(query, sb.toString());
        return foundUsers;
    }

    /**
     * Get a new password in cases of forgotten password.
     * @param user the user name.
     * @param email the email.
     * @param newPasswd the new password.
     * @return a positive value if the password was reset.
     * @throws Exception is being thrown when error occurs.
     */
    public static int getForgotPass(String user, String email, String newPasswd) throws Exception {
//update user
        int result = ConceptDBManager.resetPasswd(user, email, newPasswd);
        // Unlike resetPasswd, a failed match is reported through the count and does not throw; the
        // cache is updated only for a positive count.
        if (result > 0) {
            DataCenter.updateLecoontUser(user, email, newPasswd);
        }
        return result;

    }

    /**
     * Update user information.
     * @param userId the user id.
     * @param loginName the login name.
     * @param email the user email.
     * @return true if successful and false if otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public static boolean alterUserInfo(String userId, String loginName, String email) throws Exception {

        boolean result = ConceptDBManager.updateUserInfo(userId, loginName, email);
        // The cache and index updates below run whatever the database update returned.
        DataCenter.updateLecoontUser(loginName, email, null);
        // The index entry is a new object carrying only login and email.
        LiCartaUser lcuser = new LiCartaUser();
        lcuser.setLogin(loginName);
        lcuser.setEmail(email);
        UserSessionManager.getInstance().getUserIndex().update(lcuser, "ALL");
        return result;

    }

    /**
     * Get a group object.
     * @param groupId the group id.
     * @return the group object.
     * @throws Exception is being thrown when error occurs.
     */
    public static UserGroup getGroup(String groupId) throws Exception {
        return DataCenter.getUserGroup(Integer.parseInt(groupId));
    }

    /**
     * Get a list of groups.
     * @param groupIds a comma separated list of group ids.
     * @return the list of groups.
     * @throws Exception is being thrown when error occurs.
     */
    public static UserGroup[] getGroupList(String groupIds) throws Exception {
        // Splits on bare commas without trimming, so "1,2" gives ["1","2"], "1, 2" gives ["1","
        // 2"], and an empty string gives one empty element.
        String[] lstGroupIds = groupIds.split(",");
        return DataCenter.getUserGroups(lstGroupIds);

    }

    /**
     * Add a new group.
     * @param groupName the name of the group.
     * @param description the group description.
     * @param userId the id of the user who created the group.
     * @return the group id.
     * @throws Exception is being thrown when error occurs.
     */
    public static int addGroup(String groupName, String description, String userId) throws Exception {
        // The owner id must parse as an int. The cache is refreshed with the id the database
        // returned, so the new group can be looked up at once.
        int groupId = ConceptDBManager.addGroup(groupName, description, Integer.parseInt(userId));
        DataCenter.refreshUserGroup(groupId); 
        return groupId;
    }

    /**
     * Delete an existing group.
     * @param groupId the group id to be deleted.
     * @return true if successful and false if otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public static boolean deleteGroup(String groupId) throws Exception {

        // The group is dropped from the cache only when the database delete succeeded, which keeps
        // the two in step.
        boolean result = ConceptDBManager.deleteGroup(Integer.parseInt(groupId));
        if (result) {
            DataCenter.removeUserGroup(Integer.parseInt(groupId));
        }
        return result;

    }

    /**
     * remove the associative users belonging to a given group.
     * @param userIds a comma separated user id list.
     * @param groupId the id of the associative group.
     * @return true is successful and false if otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public static boolean unAssociateUsers(String userIds, String groupId) throws Exception {

        // userIds is handed to the database layer unparsed, as the raw comma-separated text.
        boolean result = ConceptDBManager.unAssociateUsers(userIds, Integer.parseInt(groupId));
        if (result) {
            DataCenter.refreshUserGroup(Integer.parseInt(groupId));
        }
        return result;
    }

    /**
     * Associate a list of users to a group.
     * @param userIds a comma separated user id list.
     * @param groupId the id of the associative group.
     * @return true is successful and false otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public static boolean associateUsers(String userIds, String groupId) throws Exception {
        // The cache is refreshed only after a successful database change, as in all the membership
        // methods below.
        boolean result = ConceptDBManager.associateUsers(userIds, Integer.parseInt(groupId));
        if (result) {
            DataCenter.refreshUserGroup(Integer.parseInt(groupId));
        }
        return result;
    }

    /**
     * Update group information.
     * @param groupId the group id.
     * @param groupName the group name.
     * @param description the description.
     * @return true if successful and false if otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public static boolean updateGroup(String groupId, String groupName, String description) throws Exception {
        boolean result = ConceptDBManager.updateGroup(Integer.parseInt(groupId), groupName, description);
        if (result) {
            DataCenter.updateUserGroup(Integer.parseInt(groupId), groupName, description);
        }
        return result;

    }

    /**
     * Update Group information (includes group name and description).
     * @param groupId the group id.
     * @param groupName the group name.
     * @param description the group description.
     * @return true if successful and false otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public static boolean alterGroupInfo(String groupId, String groupName, String description) throws Exception {
        // Performs the same database and cache steps as updateGroup.
        boolean result = ConceptDBManager.updateGroup(Integer.parseInt(groupId), groupName, description);
        if (result) {
            DataCenter.updateUserGroup(Integer.parseInt(groupId), groupName, description);
        }
        return result;
    }

    /**
     * Get all the groups into an ArrayList.
     * @return an ArrayList of user Groups.
     * @throws Exception is being thrown when error occurs.
     */
    public static ArrayList<UserGroup> getAllUserGroups() throws Exception {
        return DataCenter.getAllUserGroups();
    }
    /**
     * Get user groups for given IDs.
     * @param groupIds a comma separated list of group ids.
     * @return an array of user groups.
     * @throws Exception is being thrown when error occurs.
     */
    public static UserGroup[] getUserGroups(String groupIds) throws Exception {
        // Uses the same comma splitting as getGroupList, with no trimming or removal of empty
        // entries.
        return DataCenter.getUserGroups(groupIds.split(","));
    }

    /**
     * Get the groups and associated users for the given ids.
     * @param groupIds a comma separated id list.
     * @return a list of groups with their associated users.
     * @throws Exception is being thrown when error occurs.
     */
    public static UserGroup[] getUserGroupsWithUsers(String groupIds) throws Exception {
        return DataCenter.getUserGroupsWithUsers(groupIds.split(","));
    }

    /**
     * Get all the users of a given group.
     * @param groupId the group id.
     * @return an array of users.
     * @throws Exception is being thrown when error occurs.
     */
    public static LiCartaUser[] getAllGroupUsers(String groupId) throws Exception {        
        // A non-numeric groupId throws NumberFormatException.
        return DataCenter.getLecoontUsersForGroup(Integer.parseInt(groupId)).toArray(new LiCartaUser[0]);
    }
    /**
     * Get all the groups for a given user.
     * @param userID the user id.
     * @return an array of UserGroup.
     * @throws Exception is being thrown when error occurs.
     */
    public static UserGroup[] getAllGroupsForUser(Long userID) throws Exception {            
        // intValue() keeps only the low 32 bits, so ids above Integer.MAX_VALUE map to a different
        // number.
        return DataCenter.getGroupsForUsers(userID.intValue()).toArray(new UserGroup[0]);
        
     }      
    /**
     * Add a user to a given associative group.
     * @param userId the user id to add.
     * @param groupId the associative group id.
     * @return true if successful and false if otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public static boolean addUserToGroup(String userId, String groupId) throws Exception {
        // Both ids must parse as ints; anything else throws before the database is touched.
        boolean result = ConceptDBManager.addUser2Group(Integer.parseInt(userId), Integer.parseInt(groupId));
        if (result) {
            DataCenter.refreshUserGroup(Integer.parseInt(groupId));
        }
        return result;
    }

    /**
     * Remove a user from a given associative group.
     * @param userId the user id to remove.
     * @param groupId the associative group id.
     * @return true if successful and false if otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public static boolean removeUserFromGroup(String userId, String groupId) throws Exception {
        boolean result = ConceptDBManager.removeUserFromGroup(Integer.parseInt(userId), Integer.parseInt(groupId));
        if (result) {
            DataCenter.refreshUserGroup(Integer.parseInt(groupId));
        }
        return result;

    }

    /**
     * Remove all other associations of users from the groups.
     * @param groupId the group id (which will remain at the end)
     * @return true is successful and false if otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public static boolean removeGroupAssociations(String groupId) throws Exception {
        boolean result = ConceptDBManager.removeGroupAssoc(Integer.parseInt(groupId));
        if (result) {
            DataCenter.refreshUserGroup(Integer.parseInt(groupId));
        }
        return result;

    }
}
