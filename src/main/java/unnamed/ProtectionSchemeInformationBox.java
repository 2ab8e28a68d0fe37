/*
 * An MP4 container box of type "sinf" whose content is only its child boxes.
 */
package unnamed;

import com.googlecode.mp4parser.AbstractContainerBox;

public class ProtectionSchemeInformationBox extends AbstractContainerBox {
    public ProtectionSchemeInformationBox() {
        super("sinf");
    }
}
