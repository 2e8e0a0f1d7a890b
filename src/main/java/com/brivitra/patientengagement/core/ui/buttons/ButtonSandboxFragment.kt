/*
 * Demo fragment that collects five buttons from its inflated binding into one list and lets clicks
 * and toggles change all of them together. A click on any listed button steps to the next tone,
 * moving to the next priority whenever the tones wrap, and applies that pair to every listed
 * button. Toggles switch icon placement, disabled state, loading display and orientation across
 * the list. Four further buttons swap their text between a short label and a long string. The
 * binding and list are filled in onCreateView and onViewCreated and emptied in onDestroyView.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.databinding.WpCoreButtonSandboxBinding

/**
 * Sandbox for exercising the Button sets.
 */
class ButtonSandboxFragment : Fragment() {

    private var _binding: WpCoreButtonSandboxBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, because the backing field is null
     * then.
     */
    private val binding: WpCoreButtonSandboxBinding
        get() = _binding!!

    /**
     * Indices into ButtonTone.values() and ButtonPriority.values(); both start at the first entry
     * and persist across clicks while the fragment lives.
     */
    private var toneIndex: Int = 0

    private var priorityIndex: Int = 0

    private val buttons = ArrayList<CoreButton>()

    /**
     * Advances to the next tone (wrapping into the next priority) and applies it to all buttons.
     */
    fun cycleButtonAppearance() {
        // The tone wraps back to the first value after the last one, and each wrap moves to the
        // next priority.
        toneIndex++
        if (toneIndex == ButtonTone.values().size) {
            // With three tones, for example, a click at index 2 reaches 3, resets the tone to 0
            // and advances the priority by one.
            toneIndex = 0
            priorityIndex++
            if (priorityIndex == ButtonPriority.values().size) {
                priorityIndex = 0
            }
        }

        // Every listed button receives the same priority and tone, with priority assigned before
        // tone.
        for (b in buttons) {
            b.priority = ButtonPriority.values()[priorityIndex]
            b.tone = ButtonTone.values()[toneIndex]
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = WpCoreButtonSandboxBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The click handler and the toggle handlers below all walk this list, so only these five
        // buttons follow the controls.
        buttons.add(binding.dbBb)
        buttons.add(binding.dbLg)
        buttons.add(binding.dbMd)
        buttons.add(binding.dbLb)
        buttons.add(binding.dbLb3)
        for (b in buttons) {
            b.setOnClickListener {
                cycleButtonAppearance()
            }
        }

        binding.dbTgl.setOnCheckedChangeListener({ _, isChecked ->
            for (b in buttons) {
                b.putIconAfterText = isChecked
            }
        })
        binding.dbTglDisabled.setOnCheckedChangeListener({_, isChecked ->
            for (b in buttons) {
                b.setDisabled(isChecked)
            }
        })
        binding.dbTglLoading.setOnCheckedChangeListener({_, isChecked ->
            for (b in buttons) {
                if (isChecked) {
                    b.showLoading("Example developer set loading accessibility announcement")
                } else {
                    b.hideLoading()
                }
            }
        })
        binding.dbTglVertical.setOnCheckedChangeListener({_, isChecked ->
            for (b in buttons) {
                b.orientation = if (isChecked) ButtonOrientation.VERTICAL else ButtonOrientation.HORIZONTAL
            }
        })
        binding.dbHorizontal.setOnClickListener({
            // Each click compares the current text with the long string and swaps to the other
            // value, so the label alternates on every press.
            binding.dbHorizontal.text = if (binding.dbHorizontal.text == "This is a long string that will force the button set to be vertical") "Button" else "This is a long string that will force the button set to be vertical"
        })
        binding.dbHorizontal2.setOnClickListener({
            binding.dbHorizontal2.text =  if (binding.dbHorizontal2.text == "This is a long string that will force the button set to be vertical") "Second Button" else "This is a long string that will force the button set to be vertical"
        })
        binding.dbVertical.setOnClickListener({
            binding.dbVertical.text =  if (binding.dbVertical.text == "This is a long string that will force the button set to be vertical") "Button One" else "This is a long string that will force the button set to be vertical"
        })
        binding.dbVertical2.setOnClickListener({
            binding.dbVertical2.text =  if (binding.dbVertical2.text == "This is a long string that will force the button set to be vertical") "Button Two" else "This is a long string that will force the button set to be vertical"
        })

        binding.dbLb.setScrollView(binding.dbSv)
        // Progress is hidden and then shown again, and only when the fragment's context implements
        // IComponentHost.
        if (context is IComponentHost) {
            (context as IComponentHost).setProgressVisible(false)
            (context as IComponentHost).setProgressVisible(true) //Show the progress bar
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onViewCreated appends to the list, so clearing it here keeps a recreated view from
        // ending up with duplicate buttons.
        buttons.clear()
        _binding = null
    }
}
