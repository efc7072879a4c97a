/*
 * Callback interface that receives a new index through onIndexChanged.
 */
package p5;

public interface IndexListener {
    void onIndexChanged(int index);
}
