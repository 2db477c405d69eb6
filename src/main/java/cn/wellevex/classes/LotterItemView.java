/*
 * Contract for panel items that switch between a focused and an unfocused look.
 */
package cn.wellevex.classes;

public interface LotterItemView{
    void setFocus(boolean isFocus);
}
