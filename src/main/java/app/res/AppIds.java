/*
 * Int constants grouped into nested holder classes by kind, plus attribute arrays with index
 * constants in Styleable. Callers name a value by kind and letter, such as AppIds.Dimen.dimenH.
 * Styleable is shaped for Android's obtainStyledAttributes: an array chooses the attributes to
 * read, and an index constant chooses a slot of the resulting TypedArray. No state is kept, since
 * every field is static final.
 */
package app.res;

/**
 * Every int field is a compile-time constant, so javac copies its value into calling classes; a
 * changed value reaches only callers that are recompiled.
 */
public final class AppIds {
    private AppIds() {}

    /**
     * Every value starts with 0x7f04. attrC to attrH run consecutively from 0x7f0401b1 to
     * 0x7f0401b6; the next value, 0x7f0401b7, has no constant here although Styleable.panelAttrs
     * lists it.
     */
    public static final class Attr {
        /**
         * attrA is also the last entry of Styleable.themeAttrs.
         */
        public static final int attrA = 0x7f04002d;
        public static final int attrB = 0x7f0401af;
        public static final int attrC = 0x7f0401b1;
        public static final int attrD = 0x7f0401b2;
        public static final int attrE = 0x7f0401b3;
        public static final int attrF = 0x7f0401b4;
        public static final int attrG = 0x7f0401b5;
        public static final int attrH = 0x7f0401b6;
        /**
         * attrI to attrK resume at 0x7f0401b8 after that gap; with attrB and attrM they make up
         * the Attr-backed half of Styleable.layoutAttrs.
         */
        public static final int attrI = 0x7f0401b8;
        public static final int attrJ = 0x7f0401b9;
        public static final int attrK = 0x7f0401ba;
        /**
         * attrL is the sole entry of Styleable.frameAttrs.
         */
        public static final int attrL = 0x7f0403ef;
        public static final int attrM = 0x7f040495;

        private Attr() {}
    }

    /**
     * Values start 0x7f06 and skip numbers, for example 0x7f060114 to 0x7f060122, so one cannot be
     * reached from another by adding one.
     */
    public static final class Color2 {
        public static final int colorA = 0x7f060113;
        public static final int colorB = 0x7f060114;
        public static final int colorC = 0x7f060122;
        public static final int colorD = 0x7f060124;

        private Color2() {}
    }

    /**
     * Values start 0x7f07 in two unbroken runs: dimenA to dimenG cover 0x7f070059 to 0x7f07005f,
     * and dimenH to dimenV cover 0x7f070199 to 0x7f0701a7.
     */
    public static final class Dimen {
        public static final int dimenA = 0x7f070059;
        public static final int dimenB = 0x7f07005a;
        public static final int dimenC = 0x7f07005b;
        public static final int dimenD = 0x7f07005c;
        public static final int dimenE = 0x7f07005d;
        public static final int dimenF = 0x7f07005e;
        public static final int dimenG = 0x7f07005f;
        public static final int dimenH = 0x7f070199;
        public static final int dimenI = 0x7f07019a;
        public static final int dimenJ = 0x7f07019b;
        public static final int dimenK = 0x7f07019c;
        public static final int dimenL = 0x7f07019d;
        public static final int dimenM = 0x7f07019e;
        public static final int dimenN = 0x7f07019f;
        public static final int dimenO = 0x7f0701a0;
        public static final int dimenP = 0x7f0701a1;
        public static final int dimenQ = 0x7f0701a2;
        public static final int dimenR = 0x7f0701a3;
        public static final int dimenS = 0x7f0701a4;
        public static final int dimenT = 0x7f0701a5;
        public static final int dimenU = 0x7f0701a6;
        public static final int dimenV = 0x7f0701a7;

        private Dimen() {}
    }

    /**
     * Values start 0x7f08, and drawableA to drawableL form one unbroken run from 0x7f0800a6 to
     * 0x7f0800b1.
     */
    public static final class Drawable2 {
        public static final int drawableA = 0x7f0800a6;
        public static final int drawableB = 0x7f0800a7;
        public static final int drawableC = 0x7f0800a8;
        public static final int drawableD = 0x7f0800a9;
        public static final int drawableE = 0x7f0800aa;
        public static final int drawableF = 0x7f0800ab;
        public static final int drawableG = 0x7f0800ac;
        public static final int drawableH = 0x7f0800ad;
        public static final int drawableI = 0x7f0800ae;
        public static final int drawableJ = 0x7f0800af;
        public static final int drawableK = 0x7f0800b0;
        public static final int drawableL = 0x7f0800b1;

        private Drawable2() {}
    }

    /**
     * Values start 0x7f09 and are all distinct. The upper-case names ascend in value but with
     * gaps, for example idUpperG is 0x7f090040 and idUpperH is 0x7f090049.
     */
    public static final class Id {
        public static final int idUpperA = 0x7f09003a;
        public static final int idUpperB = 0x7f09003b;
        public static final int idUpperC = 0x7f09003c;
        public static final int idUpperD = 0x7f09003d;
        public static final int idUpperE = 0x7f09003e;
        public static final int idUpperF = 0x7f09003f;
        public static final int idUpperG = 0x7f090040;
        public static final int idUpperH = 0x7f090049;
        public static final int idUpperI = 0x7f09004b;
        public static final int idUpperJ = 0x7f09004c;
        public static final int idUpperK = 0x7f090052;
        public static final int idUpperL = 0x7f090053;
        public static final int idUpperM = 0x7f090063;
        public static final int idUpperN = 0x7f090071;
        public static final int idUpperO = 0x7f0900ca;
        public static final int idUpperP = 0x7f0900f9;
        public static final int idUpperQ = 0x7f09018c;
        public static final int idUpperR = 0x7f0901aa;
        public static final int idUpperS = 0x7f0901ab;
        public static final int idUpperT = 0x7f0901b2;
        public static final int idUpperU = 0x7f0901b8;
        public static final int idUpperV = 0x7f090228;
        public static final int idUpperW = 0x7f09022a;
        public static final int idUpperX = 0x7f0902bc;
        public static final int idUpperY = 0x7f0902be;
        public static final int idUpperZ = 0x7f0902bf;
        /**
         * The plain lower-case letters run consecutively from 0x7f090020 (idLowerA) to 0x7f090039
         * (idLowerZ), directly below idUpperA. The letter-plus-0 names exist only for A0 to O0 and
         * all sit above idUpperZ.
         */
        public static final int idLowerA = 0x7f090020;
        public static final int idLowerA0 = 0x7f0902c0;
        public static final int idLowerB = 0x7f090021;
        public static final int idLowerB0 = 0x7f090321;
        public static final int idLowerC = 0x7f090022;
        public static final int idLowerC0 = 0x7f090322;
        public static final int idLowerD = 0x7f090023;
        public static final int idLowerD0 = 0x7f0903de;
        public static final int idLowerE = 0x7f090024;
        public static final int idLowerE0 = 0x7f0903df;
        public static final int idLowerF = 0x7f090025;
        public static final int idLowerF0 = 0x7f0903e0;
        public static final int idLowerG = 0x7f090026;
        public static final int idLowerG0 = 0x7f0903e1;
        public static final int idLowerH = 0x7f090027;
        public static final int idLowerH0 = 0x7f0903e5;
        public static final int idLowerI = 0x7f090028;
        public static final int idLowerI0 = 0x7f0903e7;
        public static final int idLowerJ = 0x7f090029;
        public static final int idLowerJ0 = 0x7f0903e8;
        public static final int idLowerK = 0x7f09002a;
        public static final int idLowerK0 = 0x7f0903e9;
        public static final int idLowerL = 0x7f09002b;
        public static final int idLowerL0 = 0x7f0903f0;
        public static final int idLowerM = 0x7f09002c;
        public static final int idLowerM0 = 0x7f0903f1;
        public static final int idLowerN = 0x7f09002d;
        public static final int idLowerN0 = 0x7f090405;
        public static final int idLowerO = 0x7f09002e;
        public static final int idLowerO0 = 0x7f090408;
        public static final int idLowerP = 0x7f09002f;
        public static final int idLowerQ = 0x7f090030;
        public static final int idLowerR = 0x7f090031;
        public static final int idLowerS = 0x7f090032;
        public static final int idLowerT = 0x7f090033;
        public static final int idLowerU = 0x7f090034;
        public static final int idLowerV = 0x7f090035;
        public static final int idLowerW = 0x7f090036;
        public static final int idLowerX = 0x7f090037;
        public static final int idLowerY = 0x7f090038;
        public static final int idLowerZ = 0x7f090039;

        private Id() {}
    }

    /**
     * Anim, Layout, Mipmap and Str each share one prefix per class: 0x7f0a, 0x7f0c, 0x7f0f and
     * 0x7f10.
     */
    public static final class Anim {
        public static final int animA = 0x7f0a0022;

        private Anim() {}
    }

    public static final class Layout {
        public static final int layoutA = 0x7f0c0087;
        public static final int layoutB = 0x7f0c0158;
        public static final int layoutC = 0x7f0c0159;
        public static final int layoutD = 0x7f0c0160;
        public static final int layoutE = 0x7f0c0161;
        public static final int layoutF = 0x7f0c0165;
        public static final int layoutG = 0x7f0c0166;

        private Layout() {}
    }

    public static final class Mipmap {
        public static final int mipmapA = 0x7f0f00c4;

        private Mipmap() {}
    }

    public static final class Str {
        public static final int strA = 0x7f100179;
        public static final int strB = 0x7f10017a;
        public static final int strC = 0x7f10017c;
        public static final int strD = 0x7f10017f;
        public static final int strE = 0x7f100181;
        public static final int strF = 0x7f10026a;
        public static final int strG = 0x7f10026b;

        private Str() {}
    }

    /**
     * As an example, reading the TypedArray obtained with layoutAttrs at index 5 returns the
     * attribute 0x7f0401af, which is Attr.attrB.
     */
    public static final class Styleable {
        /**
         * Indexes come in runs starting at 0, with lengths 12, 1, 3, 7, 10 and 2, matching the
         * lengths of the arrays below. Nothing in the code ties a run to an array, so an index is
         * valid only against an array longer than its value.
         */
        public static final int indexUpperA = 0x00000002;
        public static final int indexUpperB = 0x00000003;
        public static final int indexUpperC = 0x00000004;
        public static final int indexUpperD = 0x00000005;
        public static final int indexUpperE = 0x00000006;
        public static final int indexUpperF = 0x00000007;
        public static final int indexUpperG = 0x00000008;
        public static final int indexUpperH = 0x00000009;
        public static final int indexUpperI = 0x0000000a;
        public static final int indexUpperJ = 0x0000000b;
        /**
         * indexUpperL and indexUpperM fill slots 0 and 1 of the run whose other members,
         * indexUpperA to indexUpperJ, hold 2 to 11; there is no indexUpperK.
         */
        public static final int indexUpperL = 0x00000000;
        public static final int indexUpperM = 0x00000001;
        /**
         * indexNone, indexB, indexF, indexN, indexY and indexUpperL all equal 0, so the value
         * alone does not show which was meant.
         */
        public static final int indexNone = 0x00000000;
        public static final int indexB = 0x00000000;
        public static final int indexC = 0x00000001;
        public static final int indexD = 0x00000002;
        public static final int indexF = 0x00000000;
        public static final int indexG = 0x00000001;
        public static final int indexH = 0x00000002;
        public static final int indexI = 0x00000003;
        public static final int indexJ = 0x00000004;
        public static final int indexK = 0x00000005;
        public static final int indexL = 0x00000006;
        public static final int indexN = 0x00000000;
        public static final int indexO = 0x00000001;
        public static final int indexP = 0x00000002;
        public static final int indexQ = 0x00000003;
        public static final int indexR = 0x00000004;
        public static final int indexS = 0x00000005;
        public static final int indexT = 0x00000006;
        public static final int indexU = 0x00000007;
        public static final int indexV = 0x00000008;
        public static final int indexW = 0x00000009;
        public static final int indexY = 0x00000000;
        public static final int indexZ = 0x00000001;

        /**
         * Each array ascends numerically and the index constants are positions in it, so inserting
         * or removing an entry shifts every later slot and its indexes. themeAttrs and sizeAttrs
         * both begin with 0x010101a5.
         */
        public static final int[] themeAttrs = {
            0x010101a5, 0x0101031f, 0x7f04002d
        };

        /**
         * Holds attrC to attrH in order, then 0x7f0401b7, which has no Attr constant.
         */
        public static final int[] panelAttrs = {
            0x7f0401b1, 0x7f0401b2, 0x7f0401b3, 0x7f0401b4,
            0x7f0401b5, 0x7f0401b6, 0x7f0401b7
        };

        /**
         * Five values outside Attr come first, then attrB, attrI, attrJ, attrK and attrM, for ten
         * slots.
         */
        public static final int[] layoutAttrs = {
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
            0x01010570, 0x7f0401af, 0x7f0401b8, 0x7f0401b9,
            0x7f0401ba, 0x7f040495
        };

        /**
         * Holds twelve values, none of them in Attr; it is the longest array here.
         */
        public static final int[] viewAttrs = {
            0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
            0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
            0x01010510, 0x01010511, 0x01010512, 0x01010513
        };

        public static final int[] sizeAttrs = {
            0x010101a5, 0x01010514
        };

        /**
         * A one-slot array holding attrL; its only valid index is 0.
         */
        public static final int[] frameAttrs = {
            0x7f0403ef
        };

        private Styleable() {}
    }

}
