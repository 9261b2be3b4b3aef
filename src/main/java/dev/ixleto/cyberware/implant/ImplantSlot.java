package dev.ixleto.cyberware.implant;

/**
 * The implant slots, each with its number of cells, the side of the body it is
 * shown on and its position in design coordinates.
 */
public enum ImplantSlot {
    /**
     * Counts sum to TOTAL: 3+1+1+2+3+2+3+3+3+1 = 22.
     */
    LOBE("lobe", 3, true, 503, 100),
    OPERATING_SYSTEM("operating_system", 1, false, 1103, 100),
    ARMS("arms", 1, true, 655, 250),
    FACE("face", 2, false, 1163, 250),
    SKELETON("skeleton", 3, true, 503, 400),
    PALMS("palms", 2, false, 1238, 400),
    NERVOUS("nervous", 3, true, 503, 550),
    CIRCULATORY("circulatory", 3, false, 1103, 550),
    SKIN("skin", 3, true, 503, 700),
    LEGS("legs", 1, false, 1103, 700);

    /** Total number of cells across all slots. */
    public static final int TOTAL;
    private static final int[] OFFSETS;

    static {
        // Offsets follow declaration order: LOBE 0, OPERATING_SYSTEM 3, ARMS 4, FACE 5. Reordering
        // or resizing a slot shifts every later offset.
        ImplantSlot[] all = values();
        OFFSETS = new int[all.length];
        int offset = 0;
        for (ImplantSlot slot : all) {
            OFFSETS[slot.ordinal()] = offset;
            offset += slot.count;
        }
        TOTAL = offset;
    }

    public final String id;
    public final int count;
    public final boolean leftSide;
    public final int designX;
    public final int designY;

    ImplantSlot(String id, int count, boolean leftSide, int designX, int designY) {
        this.id = id;
        this.count = count;
        this.leftSide = leftSide;
        this.designX = designX;
        this.designY = designY;
    }

    /** Index of this slot's first cell in the flat list of all cells. */
    public int offset() {
        return OFFSETS[ordinal()];
    }

    /** Translation key of the slot's name. */
    public String translationKey() {
        return "cyberware.slot." + id;
    }
}
