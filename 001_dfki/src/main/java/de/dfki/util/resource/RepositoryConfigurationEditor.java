/*
 * Builds a Swing dialog that shows a single-selection list of repositories beside a table for
 * their properties, above a bar holding Ok and Cancel buttons. The constructor sets the size and
 * title and installs the content pane. The content pane's getter pulls in every other component
 * through lazy getters, and each getter creates its component on the first call and returns the
 * cached one afterwards.
 */
package de.dfki.util.resource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.SoftBevelBorder;
import javax.swing.table.DefaultTableModel;

public class RepositoryConfigurationEditor extends JDialog {

    private JPanel jpContentPane = null;
    private JPanel jpButtons = null;
    private JButton jbOk = null;
    private JButton jbCancel = null;
    private JPanel jpMain = null;
    private JScrollPane jspRepList = null;
    private JScrollPane jspRepProps = null;
    private JList jlReps = null;
    private JTable jtReposProps = null;
    
    public RepositoryConfigurationEditor() {
        initialize();
    }

    private void initialize() {
        // Fixed 702 by 510 pixel size; the dialog is not packed, so the preferred sizes set below
        // only steer how space is divided inside it.
        this.setSize(new Dimension(702, 510));
        this.setTitle("Repositories");
        this.setContentPane(getJpContentPane());
    }
    
    private JPanel getJpContentPane() {
        // The null check makes repeated calls return the same panel, so the component tree is
        // built only once.
        if(jpContentPane == null) {
            jpContentPane = new JPanel();
            jpContentPane.setLayout(new BorderLayout());
            // BorderLayout gives the SOUTH button bar its preferred height of 37, and the CENTER
            // panel takes all the remaining space.
            jpContentPane.add(getJpButtons(), BorderLayout.SOUTH);
            jpContentPane.add(getJpMain(), BorderLayout.CENTER);
        }
        
        return jpContentPane;
    }
    
    private JPanel getJpButtons() {
        if(jpButtons == null) {
            FlowLayout flowLayout = new FlowLayout();
            // Right alignment keeps Ok and Cancel together at the right edge, in the order they
            // are added.
            flowLayout.setAlignment(FlowLayout.RIGHT);
            
            jpButtons = new JPanel();
            jpButtons.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
            jpButtons.setLayout(flowLayout);
            // Width 0 does no harm here, because BorderLayout stretches a SOUTH component to the
            // full width and uses only its height.
            jpButtons.setPreferredSize(new Dimension(0, 37));
            jpButtons.add(getJbOk(), null);
            jpButtons.add(getJbCancel(), null);
        }
        
        return jpButtons;
    }
    
    private JButton getJbOk() {
        if(jbOk == null) {
            jbOk = new JButton();
            jbOk.setText("Ok");
        }
        
        return jbOk;
    }
    
    private JButton getJbCancel() {
        if(jbCancel == null) {
            jbCancel = new JButton();
            jbCancel.setText("Cancel");
        }
        
        return jbCancel;
    }
    
    private JPanel getJpMain() {
        if(jpMain == null) {
            // Cell (1,0) holds the properties table, with the same fill, weights and 3-pixel
            // insets as the list cell built next.
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.weightx = 1.0;
            gridBagConstraints1.weighty = 1.0;
            gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
            gridBagConstraints1.gridx = 1;

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.gridy = 0;
            // Both cells have weights of 1.0, so extra space is handed out evenly in both
            // directions.
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.insets = new Insets(3, 3, 3, 3);
            gridBagConstraints.gridx = 0;
            
            jpMain = new JPanel();
            jpMain.setLayout(new GridBagLayout());
            jpMain.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
            
            jpMain.add(getJspRepList(), gridBagConstraints);
            jpMain.add(getJspRepProps(), gridBagConstraints1);
        }
        
        return jpMain;
    }
    
    private JScrollPane getJspRepList() {
        if(jspRepList == null) {
            jspRepList = new JScrollPane();
            // A zero preferred size means neither pane claims space for its content, so the equal
            // weights alone split the width half and half.
            jspRepList.setPreferredSize(new Dimension(0, 0));
            jspRepList.setViewportView(getJlReps());
        }
        
        return jspRepList;
    }
    
    private JScrollPane getJspRepProps() {
        if(jspRepProps == null) {
            jspRepProps = new JScrollPane();
            jspRepProps.setPreferredSize(new Dimension(0, 0));
            jspRepProps.setViewportView(getJtReposProps());
        }
        
        return jspRepProps;
    }
    
    private JList getJlReps() {
        if(jlReps == null) {
            jlReps = new JList();
            jlReps.setPreferredSize(new Dimension(200, 0));
            // Single selection lets at most one repository be picked at a time, matching the one
            // properties table beside it.
            jlReps.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        }
        
        return jlReps;
    }
    
    private JTable getJtReposProps() {
        if(jtReposProps == null) {
            jtReposProps = new JTable();
            // A DefaultTableModel built with no arguments has zero rows and zero columns, so the
            // table shows nothing until it gets rows and columns.
            jtReposProps.setModel(new DefaultTableModel());
        }
        
        return jtReposProps;
    }
    
}
