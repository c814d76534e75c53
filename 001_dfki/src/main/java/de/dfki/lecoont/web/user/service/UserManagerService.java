package de.dfki.lecoont.web.user.service;

import de.dfki.lecoont.LeCoOntException;
import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.mail.SMTPEmail;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.model.UserGroup;
import de.dfki.lecoont.util.RandomString;
import de.dfki.lecoont.web.model.MultipleReturnData;
import de.dfki.lecoont.web.service.UserSession;
import de.dfki.lecoont.web.service.UserSessionManager;
import de.dfki.lecoont.web.user.service.impl.UserManagerServiceImpl;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The User management service.
 */
public class UserManagerService {

    /**
     * Search key for anonymous user creation.
     */
    public static final String KEY = "anonymous_user_creation_allowed";
    
    /**
     * Create a user.
     * @param sessionID the current session id.
     * @param user the user name to be added.
     * @param passwd the user password.
     * @param email the user email.
     * @return true if user creation was a success and false if otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean createUser(String sessionID, String user, String passwd, String email) throws Exception {

        // Stays false whenever the "application" bundle or the key cannot be read, because the
        // catch below ignores the failure. Boolean.parseBoolean gives true only for "true" in any
        // letter case; "yes" or "1" count as false.
        boolean anonymousAllowed = false;
        try {
            anonymousAllowed = Boolean.parseBoolean(ResourceBundle.getBundle("application").getString(KEY));
        } catch (Exception e) {
        }
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        // A user may be created from a live session. Without one, the session id must be exactly
        // "anonymous" and the setting must be on; every other case is rejected with ERR-0009.
        if (us == null && (!"anonymous".equals(sessionID) || !anonymousAllowed)) {
            throw new LeCoOntException("ERR-0009");
        }
        // Reaching this line only means the caller may create users. A duplicate name still comes
        // back as false from the impl.
        return UserManagerServiceImpl.newUser(user, passwd, email);
    }

    /**
     * New user for group.
     * @param sessionID the current session id.
     * @param user the user name to be added.
     * @param passwd the user password.
     * @param email the email account of the user.
     * @param groupId the group id to be associated
     * @return true if successful and false if otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean createUserAsscToGroup(String sessionID, String user, String passwd, String email, String groupId) throws Exception {
        boolean anonymousAllowed = false;
        try {
            // Same setting as KEY, written out in full, so renaming the key means changing both
            // places. An unreadable setting again leaves anonymous creation off.
            anonymousAllowed = Boolean.parseBoolean(ResourceBundle.getBundle("application").getString("anonymous_user_creation_allowed"));
        } catch (Exception e) {
        }
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        // Same gate as createUser: either a live session, or "anonymous" with the setting enabled.
        if (us == null && (!"anonymous".equals(sessionID) || !anonymousAllowed)) {
            throw new LeCoOntException("ERR-0009");
        }

        // A non-numeric groupId is parsed only after the user has been created and indexed, so
        // that failure throws with the new user already in place.
        return UserManagerServiceImpl.newUserAsscToGroup(user, passwd, email, groupId);
    }

    /**
     * Update user password.
     * @param user the user name.
     * @param oldPasswd the old password to identify the user.
     * @param newPasswd the new password to be set
     * @return true; an exception is thrown if anything goes wrong.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean updateUserPasswd(String user, String oldPasswd, String newPasswd) throws Exception {
        // Reports true only when updatePasswd returns normally. Any failure reaches the caller as
        // an exception, never as false.
        UserManagerServiceImpl.updatePasswd(user, oldPasswd, newPasswd);
        return true;
    }

    /**
     * Reset the user password.
     * @param sessionID the current session id.
     * @param user the user name.
     * @param email the email to identify the user.
     * @param newPasswd the new password to be set.
     * @return true if the session is valid and the password was reset, false if the session is not valid.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean resetUserPasswd(String sessionID, String user, String email, String newPasswd) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        // Any live session passes this check; it is not compared with the user named in the
        // arguments.
        if (us != null) {
            // Throws WRONG_USER_RESET_DATA when no row matches user and email. For a valid
            // session, a mismatch therefore throws instead of returning false.
            UserManagerServiceImpl.resetPasswd(user, email, newPasswd);
            return true;
        }
        return false;
    }

    /**
     * Creates a new Session.
     * @param user the user name.
     * @param passwd the password to authenticate the user to create the session.
     * @return a String, session ID.
     * @throws Exception is being thrown when error occurs.
     */
    public String createSession(String user, String passwd) throws Exception {
        return UserSessionManager.getInstance().getSession(user, passwd).getSessionID();
    }

    /**
     * Validate the given session id.
     * @param sessionID the session id to validate.
     * @return true if valid session and false if otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean validateSession(String sessionID) throws Exception {
        // Logs at INFO on every call, including a line showing whether a session was found.
        Logger.getLogger("de.dfki.lecoont.web.user.service").log(Level.INFO, "entering validate session");
        try {
            UserSession us = UserSessionManager.getInstance().getSession(sessionID);
            Logger.getLogger("de.dfki.lecoont.web.user.service").log(Level.INFO, "session=" + (us != null));
            return us != null;
        } catch (Exception e) {
            Logger.getLogger("de.dfki.lecoont.web.user.service").log(Level.INFO, "session= exception");
            return false;
        }
    }

    /**
     * Destroy the given session id.
     * @param sessionID the session id.
     * @return true if the session is destroyed.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean destroySession(String sessionID) throws Exception {
        try {
            // False covers both an unknown session id and a failure while closing it.
            UserSession us = UserSessionManager.getInstance().closeSession(sessionID);
            return (us != null);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Get the user object.
     * @param sessionID the session id of the user.
     * @return the object of the user if the session id is valid.
     * @throws Exception is being thrown when error occurs.
     */
    public LiCartaUser getUser(String sessionID) throws Exception {
        try {
            UserSession us = UserSessionManager.getInstance().getSession(sessionID);
            // An unknown session leaves us null, and the dereference fails. That failure and any
            // lookup error end in a null return rather than an exception.
            return DataCenter.getLecoontUser(us.getUser().getId());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Get auto completion list.
     * @param query the query string.
     * @return the return type (MultipleReturnData) with lists of User objects.
     * @throws Exception is being thrown when error occurs.
     */
    public MultipleReturnData<LiCartaUser> getAutoCompletion(String query) throws Exception {
        return new MultipleReturnData<LiCartaUser>(UserManagerServiceImpl.getAutoCompletion(query));
    }

    /**
     * Reset the forgotten password.
     * @param user the user name.
     * @param email the email address to identify the user.
     * @return true if reset was a success and false otherwise.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean forgotPassword(String user, String email) throws Exception {
        // Generated before the reset so that the same value is stored in the database and sent in
        // the mail.
        String newPassword = new RandomString(10).nextString();
        boolean result = false;

        // Mail goes out only when the reset matched at least one user with this name and email.
        // Otherwise false is returned and no mail is sent.
        if (UserManagerServiceImpl.getForgotPass(user, email, newPassword) > 0) {
            SMTPEmail mail = new SMTPEmail(email, user, newPassword);
            // run() is called directly, so the mail is sent inside this call before true is
            // returned.
            mail.run();
            result = true;
        }
        return result;
    }

    /**
     * Update the given user information.
     * @param sessionID the session id of that user.
     * @param userId the user id.
     * @param loginName the login name.
     * @param email the email address.
     * @return true if successful and false if otherwise, or if the session is not that user's.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean updateUserInfo(String sessionID, String userId,String loginName, String email) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        // The check compares text, so userId must be the plain decimal form of the id. For
        // example, id 42 matches "42" but not "042" or " 42".
        if (us == null || !Long.toString(us.getUser().getId()).equals(userId)) {
            return false;
        }
        return UserManagerServiceImpl.alterUserInfo(userId,loginName,email);
    }

    //admin  
    /**
     * Creates a new admin session
     * @param user the user to authenticate.
     * @param passwd the password for the user.
     * @return the session id.
     * @throws Exception is being thrown when error occurs.
     */
    public String createAdminSession(String user, String passwd) throws Exception {

        return UserSessionManager.getInstance().getAdminSession(user, passwd).getSessionID();
    }

    /**
     * Add associative group.
     * @param groupName the group name.
     * @param description the group description.
     * @param sessionId the current session id.
     * @return the group id.
     * @throws Exception is being thrown when error occurs.
     */
    public int addGroup(String groupName, String description, String sessionId) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionId);
        // The owner id is passed on as a decimal string, and the impl parses it back with
        // Integer.parseInt. An id outside the int range throws NumberFormatException.
        return UserManagerServiceImpl.addGroup(groupName, description, Long.toString(us.getUser().getId()));
    }

    /**
     * remove the associative users belonging to a given group.
     * @param sessionID the session id of the group's owner.
     * @param userIds a comma separated user id list.
     * @param groupId the id of the associative group.
     * @return true is successful and false if otherwise, or if the session is not the owner's.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean unAssociateGroupUsers(String sessionID, String userIds, String groupId) throws Exception {

        // Only the group's owner may change its membership; anyone else gets false and nothing
        // changes.
        if (!ownsGroup(sessionID, groupId)) {
            return false;
        }
        return UserManagerServiceImpl.unAssociateUsers(userIds, groupId);

    }

    /**
     * Associate a list of users to a group.
     * @param sessionID the session id of the group's owner.
     * @param userIds a comma separated user id list.
     * @param groupId the id of the associative group.
     * @return true is successful and false otherwise, or if the session is not the owner's.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean associateGroupUsers(String sessionID, String userIds, String groupId) throws Exception {

        if (!ownsGroup(sessionID, groupId)) {
            return false;
        }
        return UserManagerServiceImpl.associateUsers(userIds, groupId);

    }

    /**
     * Delete an associative group.
     * @param sessionID the session id of the group's owner.
     * @param groupId the group id to delete.
     * @return true is successful and false otherwise, or if the session is not the owner's.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean deleteGroup(String sessionID, String groupId) throws Exception {
        if (!ownsGroup(sessionID, groupId)) {
            return false;
        }
        return UserManagerServiceImpl.deleteGroup(groupId);

    }

    /**
     * Update associative group.
     * @param sessionID the session id of the group's owner.
     * @param groupId the group id to update.
     * @param groupName the group name.
     * @param description the group description.
     * @return true is successful and false otherwise, or if the session is not the owner's.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean alterGroup(String sessionID, String groupId, String groupName, String description) throws Exception {
        if (!ownsGroup(sessionID, groupId)) {
            return false;
        }
        return UserManagerServiceImpl.updateGroup(groupId, groupName, description);
    }

    /**
     * Get all associative groups.
     * @return a list of all associative groups.
     * @throws Exception is being thrown when error occurs.
     */
    public MultipleReturnData<UserGroup> getAllGroups() throws Exception {
        ArrayList<UserGroup> groupList = UserManagerServiceImpl.getAllUserGroups();
        // Copies the list into a typed array; an empty list gives an empty array.
        return new MultipleReturnData<UserGroup>(groupList.toArray(new UserGroup[0]));
    }

    /**
     * Get the groups associated to the given ids.
     * @param groupIds a comma separated group id list.
     * @return a list of user groups.
     * @throws Exception is being thrown when error occurs.
     */
    public MultipleReturnData<UserGroup> getUserGroups(String groupIds) throws Exception {
        
        UserGroup[] groupList = UserManagerServiceImpl.getUserGroups(groupIds);
        return new MultipleReturnData<UserGroup>( groupList);
    }

    /**
     * Get the groups and associated users for the given ids.
     * @param groupIds a comma separated id list.
     * @return a list of groups with their associated users.
     * @throws Exception is being thrown when error occurs.
     */
    public MultipleReturnData<UserGroup> getUserGroupsWithUsers(String groupIds) throws Exception {
        
        UserGroup[] groupList = UserManagerServiceImpl.getUserGroupsWithUsers(groupIds);
        return new MultipleReturnData<UserGroup>( groupList);
    }

    /**
     * Get the group object for the given id.
     * @param groupId the group id.
     * @return the group object.
     * @throws Exception is being thrown when error occurs.
     */
    public UserGroup getGroup(String groupId) throws Exception {
        return UserManagerServiceImpl.getGroup(groupId);

    }

    /**
     * Get all the users belonging to associated group identified by the group id.
     * @param groupId the group id.
     * @return  a list of associated users.
     * @throws Exception is being thrown when error occurs.
     */
    public MultipleReturnData<LiCartaUser> getAllGroupUsers(String groupId) throws Exception {        
        LiCartaUser[] userList = UserManagerServiceImpl.getAllGroupUsers(groupId);
        return new MultipleReturnData<LiCartaUser>(userList);
    }
    /**
     * Get the associative groups belonging to a given user identified by the session id.
     * @param sessionID the session id.
     * @return a list of associative groups for the given user.
     * @throws Exception is being thrown when error occurs.
     */
    public MultipleReturnData<UserGroup> getAllGroupsForUser(String sessionID) throws Exception {
         UserSession us = UserSessionManager.getInstance().getSession(sessionID);
         // The impl narrows this id with intValue(), so only ids that fit in an int map correctly.
         UserGroup[] groupList=  UserManagerServiceImpl.getAllGroupsForUser(us.getUser().getId());        
         return new MultipleReturnData<UserGroup>(groupList);
     }      
    /**
     * Add a user to a given associative group.
     * @param sessionID the session id of the group's owner.
     * @param userId the user id to add.
     * @param groupId the associative group id.
     * @return true if successful and false if otherwise, or if the session is not the owner's.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean addGroupUser(String sessionID, String userId, String groupId) throws Exception {
        if (!ownsGroup(sessionID, groupId)) {
            return false;
        }
        return UserManagerServiceImpl.addUserToGroup(userId, groupId);
    }

    /**
     * Remove a user from a given associative group.
     * @param sessionID the session id of the group's owner.
     * @param userId the user id to remove.
     * @param groupId the associative group id.
     * @return true if successful and false if otherwise, or if the session is not the owner's.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean removeGroupUser(String sessionID, String userId, String groupId) throws Exception {
        if (!ownsGroup(sessionID, groupId)) {
            return false;
        }
        return UserManagerServiceImpl.removeUserFromGroup(userId, groupId);
    }

    /**
     * Remove all other associations of users from the groups.
     * @param sessionID the session id of the group's owner.
     * @param groupId the group id (which will remain at the end)
     * @return true is successful and false if otherwise, or if the session is not the owner's.
     * @throws Exception is being thrown when error occurs.
     */
    public boolean removeAllGroupAssocUsers(String sessionID, String groupId) throws Exception {
        if (!ownsGroup(sessionID, groupId)) {
            return false;
        }
        return UserManagerServiceImpl.removeGroupAssociations(groupId);

    }

    /**
     * Whether the session belongs to the owner of the group.
     */
    private boolean ownsGroup(String sessionID, String groupId) throws Exception {
        UserSession us = UserSessionManager.getInstance().getSession(sessionID);
        // The group lookup is skipped when there is no session. A non-numeric groupId throws
        // NumberFormatException instead of returning false.
        UserGroup group = us == null ? null : UserManagerServiceImpl.getGroup(groupId);
        // False when the session is unknown, the group is unknown, or the group has no owner.
        return group != null && group.getOwner() != null && group.getOwner().getId() == us.getUser().getId();
    }
}
