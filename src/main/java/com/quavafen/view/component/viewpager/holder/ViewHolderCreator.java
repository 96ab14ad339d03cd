/*
 * Factory interface whose one method supplies a ViewHolder of type VH.
 */
package com.quavafen.view.component.viewpager.holder;

public interface ViewHolderCreator <VH extends ViewHolder> {
    VH createViewHolder();

}
