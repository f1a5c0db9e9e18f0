@ hello.S: a test program for the command-line simulator.
@ Writes a message and its first argument to fd 1, then the first
@ 64 bytes of the file named by its second argument, and exits.
@ Build: arm-linux-gnueabi-as hello.S -o hello.o && arm-linux-gnueabi-ld -static hello.o -o hello

	.text
	.global _start
_start:
	mov	r4, r2			@ argv, as the simulator's loader leaves it
	mov	r0, #1
	ldr	r1, =msg
	mov	r2, #6
	swi	0x900004		@ write(1, "hello ", 6)

	ldr	r1, [r4, #4]		@ argv[1]
	mov	r2, #0
1:	ldrb	r3, [r1, r2]
	cmp	r3, #0
	addne	r2, r2, #1
	bne	1b
	mov	r0, #1
	swi	0x900004		@ write(1, argv[1], strlen(argv[1]))

	ldr	r0, [r4, #8]		@ argv[2]
	mov	r1, #0
	swi	0x900005		@ fd = open(argv[2], O_RDONLY)
	mov	r5, r0
	ldr	r1, =buf
	mov	r2, #64
	swi	0x900003		@ n = read(fd, buf, 64)
	mov	r2, r0
	mov	r0, #1
	ldr	r1, =buf
	swi	0x900004		@ write(1, buf, n)
	mov	r0, r5
	swi	0x900006		@ close(fd)

	mov	r0, #0
	swi	0x900001		@ exit(0)

	.data
msg:	.ascii	"hello "
	.bss
buf:	.space	64
