package de.dfki.lecoont.mail;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends e-mails in a separate thread, using the settings of the "email"
 * resource bundle.
 */
public class SMTPEmail extends Thread {

    String recipient;
    String subject;
    String message;
    String from;
    String recipients[];
    boolean mulRecipients = false;
    ResourceBundle bundle = null;

    /** Constructor for general purpose email sending
     * @param toEmail comma separated list of recipients
     * @param fromEmail
     */
    public SMTPEmail(String toEmail, String fromEmail) {
        // The bundle is loaded before anything else in each constructor, because postMail reads
        // its host and header keys.
        getResourceBundle();
        this.from = fromEmail;
        // Entries are not trimmed, and an empty toEmail gives one empty entry. This constructor
        // leaves subject and message null until procJoinGroupInvitationMsg or procChangeRightsMsg
        // is called.
        this.recipients = toEmail.split(",");
        this.mulRecipients = true;
    }

    /** Constructor for Forgotpassword email sending
     * @param toEmail
     * @param uName
     * @param pass
     */
    public SMTPEmail(String toEmail, String uName, String pass) {
        // The bundle must be loaded first, since both the sender and the message text are read
        // from it.
        getResourceBundle();
        this.recipient = toEmail;
        this.from = bundle.getString("email.from");
        procForgotPassMsg(uName, pass);
    }

    @Override
    public void run() {
        // The send runs on this thread only when start() is called; calling run() directly sends
        // on the caller's thread.
        postMail();
    }

    /**
     * This method send mails
     *
     */
    private void postMail() {
        // Any failure, such as a missing bundle key, a malformed address or a transport error, is
        // caught here and only printed, so the starter is never told.
        try {
            boolean debug = false;
            Properties props = new Properties();
            String smtp = bundle.getString("email.smtp.host");
            props.put("mail.smtp.host", smtp);

            // The default session is shared across the JVM, and properties passed on later calls
            // are not applied to it.
            Session session = Session.getDefaultInstance(props, null);
            session.setDebug(debug);

            Message msg = new MimeMessage(session);
            InternetAddress addressFrom = new InternetAddress(from);
            msg.setFrom(addressFrom);

            InternetAddress[] addressTo = null;
            if (mulRecipients) {
                addressTo = new InternetAddress[recipients.length];
                int index = 0;
                for (String recipientAddress : recipients) {
                    addressTo[index++] = new InternetAddress(recipientAddress);
                }
            } else {
                addressTo = new InternetAddress[1];
                addressTo[0] = new InternetAddress(recipient);
            }
            msg.setRecipients(Message.RecipientType.TO, addressTo);
            msg.addHeader("myHeaderValue", bundle.getString("email.header"));
            // Setting the Subject and Content Type
            msg.setSubject(subject);
            msg.setContent(message, "text/plain");
            Transport.send(msg);
        } catch (Exception ex) {
            System.out.println("System failed to sent an email");
        }
    }

    /**This method processes the fields like user pass etc needed for forgot password
     * emailing
     * @param uName
     * @param pass
     */
    public void procForgotPassMsg(String uName, String pass) {
        subject = bundle.getString("email.subject");
        message = bundle.getString("email.message")
                + "LiCartaUser Name: " + uName + "\n"
                + "Password: " + pass + "\n\n\n\n\n"
                + bundle.getString("email.greetings");

    }

    /**
     * This method processes the fields used for inviting already using group members to another group.
     * 
     * @param Subject
     * @param corpus
     * @param ouName
     * @param url
     */
    public void procJoinGroupInvitationMsg(String Subject, String corpus, String ouName, String url) {
        String note = "\n\n Note: " + bundle.getString("email.invitation.note");
        subject = Subject;
        message = corpus + "\n"
                + note + "\t" + url + "\n\n";
    }

    
    /**
     * This method processes the fields used in right change notification. 
     * 
     * @param toEmail
     * @param fromEmail
     * @param concept
     * @param project
     */
    public void procChangeRightsMsg(String toEmail,
            String fromEmail,
            String concept,
            String project) {
        subject = bundle.getString("email.request.subject");
        // replaceAll and replaceFirst read "<~>" as a regex and the inserted text as a replacement
        // string, so a '$' or '\' in toEmail or concept is interpreted, not copied.
        String welcome = bundle.getString("email.request.welcome").replaceAll("<~>", toEmail);
        String str = bundle.getString("email.request.message").replaceFirst("<~>", concept);
        // This literal replace fills every remaining placeholder. For example, "Concept <~> in
        // <~>" with concept "A" and project "P" becomes "Concept A in P".
        str = str.replace("<~>", project);
        message = welcome
                + str
                + bundle.getString("email.request.greetings") + " "
                + fromEmail + "\n";
    }

    public ResourceBundle getResourceBundle() {
        ResourceBundle bundle = ResourceBundle.getBundle("email");
        this.bundle = bundle;
        return bundle;
    }
}
