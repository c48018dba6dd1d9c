/*
 * Shows a modal dialog that lists each certificate in Utils.xCertArr as a table row (subject,
 * issuer, start and end of validity) and records the user's choice in shared statics. Choosing
 * sets Utils.index to the selected row and VNPT_CA_Applet.certInfo to the text from getCertInfo,
 * then disposes the dialog. The Exit button and closing the window both set certInfo to "". Row
 * order follows xCertArr, so a row number is used directly as an index into the certificate and
 * key vectors in Utils. Closing without a choice does not touch Utils.index, so callers reset it
 * before opening the dialog.
 */
package Form;

import Applet.VNPT_CA_Applet;

import Lib.Base64Utils;
import Lib.Utils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class CertificateSelection extends javax.swing.JDialog {

    /**
     * Creates new form CertificateSelection
     */
    public CertificateSelection(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Closing from the title bar is treated like Exit, giving callers an empty certInfo, and
        // Utils.index keeps whatever value the caller set.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                VNPT_CA_Applet.certInfo = "";
            }
        });
        setTitle("Chương trình ký VNPT - CA");
        // The size is read after pack() in initComponents, so centering uses the real dialog size;
        // for example, a 500x200 dialog on a 1920x1080 screen is placed at (710, 440).
        int w = this.getWidth();
        int h = this.getHeight();
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        this.setLocation((dim.width - w) / 2, (dim.height - h) / 2);
        //<editor-fold defaultstate="collapsed" desc="load chung thu len man hinh">
        Vector<X509Certificate> cert = Utils.xCertArr;
        int size = cert.size();

        Object data[][] = new Object[size][4];
        for (int i = 0; i < size; i++) {
            X509Certificate CertBuf = cert.get(i);
            // Column order here must match headerName below; the subject and issuer DN names are
            // each passed to tachChuoi with "CN=".
            data[i][0] = Base64Utils.tachChuoi(CertBuf.getSubjectDN().getName(), "CN=");
            data[i][1] = Base64Utils.tachChuoi(CertBuf.getIssuerDN().getName(), "CN=");
            data[i][2] = Base64Utils.formatDate(CertBuf.getNotBefore());
            data[i][3] = Base64Utils.formatDate(CertBuf.getNotAfter());
        }
        String headerName[] = {"Cấp cho", "Cấp bởi", "Ngày cấp", "Ngày hết hạn"};
        // Replaces the four-row placeholder model from initComponents with one row per
        // certificate.
        TableModel tbMo = new DefaultTableModel(data, headerName);
        tbCert.setModel(tbMo);
        // Renderers are set after setModel because a JTable rebuilds its columns from a new model,
        // which would drop renderers installed earlier.
        for (int i = 0; i < 4; i++) {
            alignCenter(tbCert, i);
        }
        //</editor-fold>
    }

    /**
     * This method is called from within the constructor to initialize the dialog.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        tbCert = new javax.swing.JTable();
        btnSign = new javax.swing.JToggleButton();
        btnExit = new javax.swing.JToggleButton();

        // With DISPOSE_ON_CLOSE, the windowClosing listener from the constructor still runs before
        // the dialog goes away.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Placeholder content only; the constructor swaps in the real certificate model.
        tbCert.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(tbCert);

        btnSign.setText("Chọn");
        btnSign.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSignActionPerformed(evt);
            }
        });

        btnExit.setText("Thoát");
        btnExit.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExitActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(178, 178, 178)
                        .addComponent(btnSign)
                        .addGap(38, 38, 38)
                        .addComponent(btnExit))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 487, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 97, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnSign)
                    .addComponent(btnExit))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        btnSign.getAccessibleContext().setAccessibleName("sign");

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnSignActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSignActionPerformed
        // getSelectedRow gives -1 when no row is selected.
        Utils.index = tbCert.getSelectedRow();
        // When rows exist but none is selected, returning keeps the dialog open. When the table is
        // empty, the code goes on with -1: getCertInfo sees an empty list, returns "" and sets
        // errorCode to 1, and the dialog closes.
        if (Utils.index < 0 && tbCert.getRowCount() > 0) {
            return;
        }
        VNPT_CA_Applet.certInfo = VNPT_CA_Applet.lib.getCertInfo(Utils.index);
        // Disposing ends the caller's blocking setVisible call.
        dispose();
    }//GEN-LAST:event_btnSignActionPerformed

    private void btnExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnExitActionPerformed
        VNPT_CA_Applet.certInfo = "";
        dispose();
    }//GEN-LAST:event_btnExitActionPerformed
    /**
     * Each column gets its own centered renderer, installed on that column's TableColumn.
     */
    private void alignCenter(JTable table, int column) {
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        table.getColumnModel().getColumn(column).setCellRenderer(centerRenderer);
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JToggleButton btnExit;
    private javax.swing.JToggleButton btnSign;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable tbCert;
    // End of variables declaration//GEN-END:variables
}
