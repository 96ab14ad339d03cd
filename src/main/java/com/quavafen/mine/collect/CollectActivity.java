/*
 * Runs the favourites screen in two modes: browsing, and editing with row check boxes, a
 * select-all toggle, a count text and a delete button. Check box changes update the ShopProduct
 * tags and the texts; a confirmed delete turns the checked products into CollectItems, sends them
 * through the shared CollectManager and waits on a Handler registered with it. The Handler matches
 * the answer to the pending list, then leaves edit mode or shows the error. It is registered in
 * onCreate and removed in onDestroy, and messages after destroy are ignored.
 */
package com.quavafen.mine.collect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;

/**
 * My favourites: the shops the user keeps, listed by CollectView. "Edit" turns on check boxes
 * on the rows; the checked favourites are deleted together after a confirmation, and CollectView
 * then loads the list again from the server.
 */
public class CollectActivity extends BaseDialogActivity {

    private CompActionBar actionBar;
    private View editTitlebar;
    private TextView chooseAllView;
    private TextView chooseTips;
    private View bottomLayout;
    private TextView deleteButton;
    private CollectView collectView;

    /**
     * Format strings read in onCreate; the count is filled in with String.format.
     */
    private String chooseCountFormat;
    private String deleteTextFormat;
    /**
     * True while the edit title bar and bottom bar are shown; the back key checks it.
     */
    private boolean editing = false;

    /**
     * Shared manager; its answers reach this screen only through the registered handler.
     */
    private CollectManager manager;
    private Handler handler;
    /** The items of the delete request still waiting for its answer, or null. */
    private ArrayList<CollectItem> pendingDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_collect_activity_layout);
        // The formats are read before initViews, because initViews ends with resetEditTexts, which
        // formats the delete text.
        chooseCountFormat = getString(R.string.mine_collect_choose_count_tips);
        deleteTextFormat = getString(R.string.mine_collect_delete);
        initViews();
        // CollectView has already asked for the first page; this screen only follows the delete
        // requests on the same manager.
        manager = CollectManager.getInstance(getApplicationContext());
        // Needs manager to be set first, since the handler is registered on it.
        initHandler();
    }

    private void initViews() {
        actionBar = (CompActionBar) findViewById(R.id.list_titlebar);
        actionBar.setTitle(getString(R.string.mine_collect_main_title));
        actionBar.setUpDefaultToBack(this);
        actionBar.setRightTextVisibility(View.VISIBLE);
        actionBar.setMenuItemDrawable(0);
        actionBar.setRightText(getString(R.string.mine_collect_main_edit));
        actionBar.setRigthTextClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode only opens when CollectView reports data; otherwise a toast is shown
                // instead.
                if (collectView == null || !collectView.hasData()) {
                    Toast.makeText(getApplicationContext(), R.string.mine_collect_empty_data_for_edit_tips,
                            Toast.LENGTH_SHORT).show();
                } else {
                    enterEditMode();
                }
            }
        });

        editTitlebar = findViewById(R.id.eidt_titlebar);
        findViewById(R.id.completeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });

        chooseTips = (TextView) findViewById(R.id.chooseTips);
        chooseAllView = (TextView) findViewById(R.id.chooseAllOrNot);
        chooseAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collectView != null) {
                    // Toggles: when every row is checked all are cleared, otherwise all are
                    // checked; the adapter is redrawn and the texts then follow the new selection.
                    collectView.setItemSelect(!collectView.isAllSelected());
                    collectView.refreshAdapter();
                    updateEditTexts();
                }
            }
        });

        bottomLayout = findViewById(R.id.bottomLayout);
        deleteButton = (TextView) findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ShopProduct> selected = collectView != null ? collectView.getSelectItem() : null;
                // With nothing checked the button does nothing.
                if (selected != null && !selected.isEmpty()) {
                    confirmDelete(selected);
                }
            }
        });

        collectView = (CollectView) findViewById(R.id.collect_view);
        // The row check boxes carry their ShopProduct as tag.
        collectView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Object tag = buttonView.getTag();
                // Other tags are ignored, so a box without a product leaves the texts unchanged.
                if (tag instanceof ShopProduct) {
                    ((ShopProduct) tag).setSelected(isChecked);
                    updateEditTexts();
                }
            }
        });
        // Sets the texts for zero chosen before any edit starts.
        resetEditTexts();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Once destroyed is set, every message is dropped, so nothing touches views after
                // onDestroy.
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                    case CollectConstants.CollectMessageWhat.WHAT_SUBMIT_SUCCESS:
                        // Compared by identity with the list this screen sent, so a success for
                        // another request on the shared manager does not end this one.
                        if (pendingDelete != null && msg.obj == pendingDelete) {
                            pendingDelete = null;
                            hideLoadingDialog();
                            // Leaving edit mode also clears the checks and resets the texts before
                            // the list reloads.
                            exitEditMode();
                            // CollectView loads its first page again on this message, so the
                            // list shows what the server keeps now.
                            Toast.makeText(getApplicationContext(), R.string.mine_collect_delete_success_tips,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case CollectConstants.CollectMessageWhat.WHAT_SUBMIT_FAILED:
                        // Any failure is taken as this screen's while a delete is pending; msg.obj
                        // goes to NetErrorHandler with the fallback text.
                        if (pendingDelete != null) {
                            pendingDelete = null;
                            hideLoadingDialog();
                            NetErrorHandler.handleError(getApplicationContext(), msg.obj,
                                    getString(R.string.mine_collect_delete_fail_tips));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // From here on the manager can post to this screen until onDestroy unregisters it.
        manager.registerHandler(handler);
    }

    private void confirmDelete(final ArrayList<ShopProduct> products) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.mine_collect_delete_dialog_title);
        builder.setMessage(R.string.mine_collect_delete_dialog_message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // With manager already cleared in onDestroy, a late confirm sends nothing.
                if (manager != null) {
                    // The answer comes back through the handler.
                    pendingDelete = CollectJsonHelper.fromItems(products);
                    showLoadingDialog();
                    // Sent only after pendingDelete is set and the dialog shown, so even an
                    // immediate answer finds the list to match and a dialog to hide.
                    manager.submitItems(CollectConstants.CollectOpType.OP_DELETE, pendingDelete);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shows both edit bars, clears any old checks and turns the boxes on, then shows the zero
     * texts.
     */
    private void enterEditMode() {
        editing = true;
        if (editTitlebar != null) {
            editTitlebar.setVisibility(View.VISIBLE);
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (collectView != null) {
            collectView.setItemSelect(false);
            // Turns the row check boxes on.
            collectView.selectAll();
        }
        resetEditTexts();
    }

    /**
     * The reverse of enterEditMode; it also runs after a successful delete and on the back key.
     */
    private void exitEditMode() {
        editing = false;
        if (editTitlebar != null) {
            editTitlebar.setVisibility(View.GONE);
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }
        if (collectView != null) {
            collectView.setItemSelect(false);
            // Turns the row check boxes off.
            collectView.deselectAll();
        }
        resetEditTexts();
    }

    /**
     * Texts for zero chosen, without counting; used on entering and leaving edit mode.
     */
    private void resetEditTexts() {
        if (chooseTips != null) {
            chooseTips.setText(R.string.mine_collect_choose_nothing);
        }
        if (deleteButton != null) {
            deleteButton.setText(String.format(deleteTextFormat, 0));
        }
        if (chooseAllView != null) {
            chooseAllView.setText(R.string.mine_collect_choose_all);
        }
    }

    /**
     * Counts the checked products: 3 checked gives the count text and a delete label formatted
     * with 3, while 0 shows the nothing-chosen text and a delete label with 0. The select-all
     * label flips to cancel when every row is checked.
     */
    private void updateEditTexts() {
        ArrayList<ShopProduct> selected = collectView != null ? collectView.getSelectItem() : null;
        int count = selected == null ? 0 : selected.size();
        if (chooseTips != null) {
            if (count == 0) {
                chooseTips.setText(R.string.mine_collect_choose_nothing);
            } else {
                chooseTips.setText(String.format(chooseCountFormat, count));
            }
        }
        if (deleteButton != null) {
            deleteButton.setText(String.format(deleteTextFormat, count));
        }
        if (chooseAllView != null) {
            if (collectView != null && collectView.isAllSelected()) {
                chooseAllView.setText(R.string.mine_collect_cancel_choose_all);
            } else {
                chooseAllView.setText(R.string.mine_collect_choose_all);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a second press leaves the screen.
        if (editing) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the manager from posting to a handler that is cleared just after.
        if (manager != null) {
            manager.unregisterHandler(handler);
            manager = null;
        }
        handler = null;
        if (collectView != null) {
            collectView.release();
            collectView = null;
        }
    }
}
