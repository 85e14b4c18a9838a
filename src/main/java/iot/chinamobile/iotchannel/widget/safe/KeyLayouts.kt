/*
 * Builds fresh key lists, in row order, for the letter and symbol grids of a 20-column layout
 * whose span sizes SafeKeyboardDialog picks by index. Entries named "position" are spacers, and
 * "capslock" and "delete" are action keys. Only letter entries carry letter = true, so the caps
 * toggle changes just them. Each call returns new Keyboard objects, so case changes made in one
 * list never reach another.
 */
package iot.chinamobile.iotchannel.widget.safe

object KeyLayouts {
    /**
     * 获取主键盘键值
     */
    fun getKeyboardKeys(): ArrayList<Keyboard> {
        // Indices must match the dialog's span table: 0–9 digits, 10–19 q–p, 20 and 30 spacers
        // around a–l, 31 capslock, 32–38 z–m, 39 delete, 40 entries in all.
        val keys = ArrayList<Keyboard>()
        
        // 第一行
        for (i in 1..9) {
            keys.add(Keyboard(i.toString()))
        }
        keys.add(Keyboard("0"))
        
        // 第二行
        keys.add(Keyboard("q", letter = true))
        keys.add(Keyboard("w", letter = true))
        keys.add(Keyboard("e", letter = true))
        keys.add(Keyboard("r", letter = true))
        keys.add(Keyboard("t", letter = true))
        keys.add(Keyboard("y", letter = true))
        keys.add(Keyboard("u", letter = true))
        keys.add(Keyboard("i", letter = true))
        keys.add(Keyboard("o", letter = true))
        keys.add(Keyboard("p", letter = true))
        
        // 第三行
        keys.add(Keyboard("position"))
        keys.add(Keyboard("a", letter = true))
        keys.add(Keyboard("s", letter = true))
        keys.add(Keyboard("d", letter = true))
        keys.add(Keyboard("f", letter = true))
        keys.add(Keyboard("g", letter = true))
        keys.add(Keyboard("h", letter = true))
        keys.add(Keyboard("j", letter = true))
        keys.add(Keyboard("k", letter = true))
        keys.add(Keyboard("l", letter = true))
        // With spans 1 + 9×2 + 1 this row fills exactly 20 columns.
        keys.add(Keyboard("position"))
        
        // 第四行
        keys.add(Keyboard("capslock"))
        keys.add(Keyboard("z", letter = true))
        keys.add(Keyboard("x", letter = true))
        keys.add(Keyboard("c", letter = true))
        keys.add(Keyboard("v", letter = true))
        keys.add(Keyboard("b", letter = true))
        keys.add(Keyboard("n", letter = true))
        keys.add(Keyboard("m", letter = true))
        // Spans 3 + 7×2 + 3 make this row 20 columns too; the adapter forwards "delete" to the
        // listener by name.
        keys.add(Keyboard("delete"))
        
        return keys
    }
    
    /**
     * 获取符号键盘键值
     */
    fun getSymbolKeys(): ArrayList<Keyboard> {
        // The first 20 symbols at span 2 fill two rows; spacers at index 20 and 30 take span 1, so
        // the nine symbols between them also make 20.
        val keys = ArrayList<Keyboard>()
        
        // 第一、二行
        keys.add(Keyboard("!"))
        keys.add(Keyboard("@"))
        keys.add(Keyboard("#"))
        keys.add(Keyboard("$"))
        keys.add(Keyboard("%"))
        keys.add(Keyboard("^"))
        keys.add(Keyboard("&"))
        keys.add(Keyboard("*"))
        keys.add(Keyboard("("))
        keys.add(Keyboard(")"))
        keys.add(Keyboard("`"))
        keys.add(Keyboard("‘"))
        keys.add(Keyboard("="))
        keys.add(Keyboard("_"))
        keys.add(Keyboard(":"))
        keys.add(Keyboard(";"))
        keys.add(Keyboard("?"))
        keys.add(Keyboard("~"))
        keys.add(Keyboard("|"))
        keys.add(Keyboard("."))
        
        // 第三行
        keys.add(Keyboard("position"))
        keys.add(Keyboard("+"))
        keys.add(Keyboard("-"))
        keys.add(Keyboard("\\"))
        keys.add(Keyboard("/"))
        keys.add(Keyboard("["))
        keys.add(Keyboard("]"))
        keys.add(Keyboard("{"))
        keys.add(Keyboard("}"))
        keys.add(Keyboard(","))
        keys.add(Keyboard("position"))
        
        // 第四行
        keys.add(Keyboard("position"))
        keys.add(Keyboard("position"))
        keys.add(Keyboard("<"))
        keys.add(Keyboard(">"))
        keys.add(Keyboard("¥"))
        keys.add(Keyboard("、"))
        keys.add(Keyboard("\""))
        keys.add(Keyboard("《"))
        keys.add(Keyboard("》"))
        keys.add(Keyboard("delete"))
        keys.add(Keyboard("position"))
        
        return keys
    }
}
