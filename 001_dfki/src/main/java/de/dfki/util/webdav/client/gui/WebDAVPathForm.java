/*
 * A Swing window that shows the repository as a tree and runs document commands from right-click
 * menus. The tree model is built over the repository, and every expand or collapse event passes
 * the node to the model's loadNode. Each popup item carries a command string. actionPerformed
 * matches that string and applies the command to the currently selected node through the
 * repository, then reloads or removes that node in the model. Every failure is routed to
 * processError as an error dialog, and closing the window exits the application.
 */
package de.dfki.util.webdav.client.gui;

import de.dfki.util.webdav.WebDAVDocumentRepository;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.apache.commons.httpclient.HttpException;

public class WebDAVPathForm extends JFrame implements TreeSelectionListener, TreeExpansionListener, ActionListener 
{
	private JTree m_davTree;
	private JPopupMenu m_docPopupMenu;
    private JPopupMenu m_collPopupMenu;
	private JPopupMenu[] menus;

	private WebDAVDocumentRepository wdwr;
	private WebDAVTreeModel model;

	/**
	 * The largest int value, passed unchanged as the timeout of every lock this window requests.
	 */
	private static final int LOCK_TIMEOUT = Integer.MAX_VALUE;

	/**
	 * Each command string is both the action command matched in actionPerformed and the resource
	 * bundle key for the menu label.
	 */
	private static final String CMD_DOWNLOAD = "download";
	private static final String CMD_DELETE = "delete";
	private static final String CMD_COPY_PUBLIC = "copy_public";
	private static final String CMD_LOCK = "lock";
	private static final String CMD_UNLOCK = "unlock";
	private static final String CMD_UPLOAD = "upload";
	private static final String CMD_CREATE = "create_coll";
	private static final String CMD_REFRESH = "refresh";

	private final static String APPL_TITLE = "appl_title";
	private final static String ERR_NODE_NOT_SELECTED = "node_not_selected";
	private final static String COLL_DIALOG_TITLE = "coll_name_form_title";

	/**
	 * Base name of the bundle holding the title, menu labels and message texts; getBundle throws
	 * if it cannot be found.
	 */
	private static final String BUNDLE_CLASS = "de.dfki.util.webdav.client.gui.webdavgui";
	private static final String MSG_WARNING = "msg_warning";
	private static final String MSG_ERROR = "msg_error";

	/**
	 * Document menu versus collection menu; delete appears in both, since deleteDocument issues
	 * the DELETE for any resource.
	 */
	private static final String[] DOC_MENUS = { CMD_DOWNLOAD, CMD_DELETE,
		CMD_COPY_PUBLIC, CMD_LOCK, CMD_UNLOCK };
	private static final String[] COLL_MENUS = { CMD_UPLOAD, CMD_CREATE,
		CMD_DELETE, CMD_REFRESH };

	private ResourceBundle bundle;

	public WebDAVPathForm(WebDAVDocumentRepository wdwr) throws HeadlessException {
		super();
		this.wdwr = wdwr;
		initialize();
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
	}

	public void initialize() 
	{
		// Must load before the title is set and before generateMenu runs, since both read from the
		// bundle.
		bundle = ResourceBundle.getBundle(BUNDLE_CLASS);
		this.setSize(400, 700);
		this.setTitle(bundle.getString(APPL_TITLE));

		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());

		model = new WebDAVTreeModel(wdwr);
		m_davTree = new JTree(model);
		m_davTree.addTreeSelectionListener(this);
		m_davTree.addTreeExpansionListener(this);
		m_davTree.setShowsRootHandles(true);
		m_davTree.setVisible(true);
		JScrollPane m_jsp = new JScrollPane(m_davTree);
		contentPane.add(m_jsp, BorderLayout.CENTER);

		m_docPopupMenu = generateMenu(DOC_MENUS);
		m_collPopupMenu = generateMenu(COLL_MENUS);
		// Order matters: PopupListener takes index 0 for documents and index 1 for collections.
		menus = new JPopupMenu[] { m_docPopupMenu, m_collPopupMenu };
		m_davTree.addMouseListener(new PopupListener(menus, m_davTree, this));
	}

	/**
	 * Builds a popup menu; labels come from the resource bundle,
	 * falling back to the command name.
	 */
	public JPopupMenu generateMenu(String[] captions) {
		JPopupMenu menu = new JPopupMenu();
		String itemTitle = "";
		for (int i = 0; i < captions.length; i++) {
			try {
				itemTitle = bundle.getString(captions[i]);
			}
			catch(Exception e) {
				itemTitle = captions[i];
			}
			// The visible text becomes the localized label, while the action command keeps the raw
			// command name that actionPerformed compares.
			JMenuItem item = new JMenuItem(captions[i]);
			item.setLabel(itemTitle);
			item.setActionCommand(captions[i]);
			item.addActionListener(this);
			menu.add(item);
		}
		return menu;
	}

	public void valueChanged(TreeSelectionEvent event) {
		m_davTree.getLastSelectedPathComponent();
	}

	/**
	 * The expanded node is handed to the model to load its children; any failure is shown as an
	 * error dialog.
	 */
	public void treeExpanded(TreeExpansionEvent e) {
		try {
			model
					.loadNode((WebDAVNode) e.getPath()
							.getLastPathComponent());
		} catch (Exception ex) {
			processError(ex);
		}
	}

	public void treeCollapsed(TreeExpansionEvent e) {
		try {
			model
					.loadNode((WebDAVNode) e.getPath()
							.getLastPathComponent());
		} catch (Exception ex) {
			processError(ex);
		}
	}

	/**
	 * Commands act on the last selected tree node, not the node under the mouse; with nothing
	 * selected only a warning is shown.
	 */
	public void actionPerformed(ActionEvent e) {
		WebDAVNode node = (WebDAVNode) m_davTree.getLastSelectedPathComponent();
		if (node == null) {
			JOptionPane.showMessageDialog(this, bundle.getString(ERR_NODE_NOT_SELECTED), bundle.getString(MSG_WARNING), JOptionPane.WARNING_MESSAGE);
		}
		else {
			String action = e.getActionCommand();
			if (CMD_DOWNLOAD.equals(action)) {
				try {
					JFileChooser chooser = new JFileChooser();
					// Proposes a file named after the resource's display name in the chooser's
					// current directory.
					File initFile = new File(chooser.getCurrentDirectory().getPath() +
							File.separator + node.getWdr().getDisplayName());
					chooser.setSelectedFile(initFile);
					int returnVal = chooser.showSaveDialog(this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File file = chooser.getSelectedFile();
						wdwr.downloadDocument(node.getWdr(), file);
					}
				} catch (Exception ex) {
					processError(ex);
				}
			}
			else if (CMD_UPLOAD.equals(action)) {
				try {
					JFileChooser chooser = new JFileChooser();
					File initFile = new File(chooser.getCurrentDirectory().getPath());
					chooser.setSelectedFile(initFile);
					int returnVal = chooser.showOpenDialog(this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File file = chooser.getSelectedFile();
						// The upload menu is offered only for collections, so the file is PUT into
						// this node's collection; reloading the node then shows the new child.
						wdwr.uploadDocument(node.getWdr(), file);
						model.reloadNode(node);
					}
				} catch (Exception ex) {
					processError(ex);
				}
			}
			else if (CMD_LOCK.equals(action) || CMD_UNLOCK.equals(action)) {
				try {
					// Lock and unlock do nothing for collections, and also for documents already
					// in the requested state.
					if (CMD_LOCK.equals(action))
						wdwr.lockDocument(node.getWdr(), LOCK_TIMEOUT);
					else
						wdwr.unlockDocument(node.getWdr());
				} catch (Exception ex) {
					processError(ex);
				}
			}
			else if (CMD_REFRESH.equals(action)) {
				try {
					model.reloadNode(node);
				} catch (Exception ex) {
					processError(ex);
				}
			}
			else if (CMD_DELETE.equals(action)) {
				try {
					// The node leaves the tree only after the server delete returned without an
					// exception.
					wdwr.deleteDocument(node.getWdr());
					model.removeNodeFromParent(node);
					node = null;
				} catch (Exception ex) {
					processError(ex);
				}
			}
			else if (CMD_CREATE.equals(action)) {
				try {
					// The dialog returns null when cancelled, which skips creation; otherwise the
					// name is appended to the collection path by mkCollection.
					String collName = (String) JOptionPane.showInputDialog(
							this,
							bundle.getString(COLL_DIALOG_TITLE),
							"Info", 
							JOptionPane.PLAIN_MESSAGE, 
							null, 
							null,
							null);
					if (collName != null) {
						wdwr.mkCollection(node.getWdr(), collName);
						model.reloadNode(node);
					}
				} catch (Exception ex) {
					processError(ex);
				}
			}
		}
	}

	/**
	 * Only an HttpException shows its own message; every other exception is reported with the
	 * fixed text "Unknown error".
	 */
	public void processError(Exception e) {
		String message = "";
		if (e instanceof HttpException)
			message = e.getMessage();
		else
			message = "Unknown error";
		JOptionPane.showMessageDialog(this, message, bundle.getString(MSG_ERROR), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows the document or collection popup menu for the selected node.
	 */
	class PopupListener extends MouseAdapter {
		JPopupMenu[] menus;
		JTree tree;
		JPopupMenu popup;
		JComponent parent;

		PopupListener(JPopupMenu[] menus, JTree tree, JFrame parent) {
			this.menus = menus;
			this.tree = tree;
		}

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * Checked on both press and release because platforms differ on which event is the popup
		 * trigger; the menu is chosen from the selected node's type.
		 */
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				WebDAVNode node = (WebDAVNode) m_davTree.getLastSelectedPathComponent();
				if (node == null) 
					JOptionPane.showMessageDialog(parent, bundle.getString(ERR_NODE_NOT_SELECTED), bundle.getString(MSG_WARNING), JOptionPane.WARNING_MESSAGE);
				else {
					if (node.getWdr().isCollection())
						popup = menus[1];
					else
						popup = menus[0];
					popup.show(e.getComponent(), e.getX(), e.getY());	
				}
			}
		}
	}
}
