package com.ralreno.oncon.data;

import java.io.Serializable;

/** One line of tips: a prefix mark, its text and, for a link, the page it opens. */
public class TipData implements Serializable {
    public String prefix = "";
    public String text = "";
    public String href = "";
}
